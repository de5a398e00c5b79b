/*
 * A read-only record: its four fields have getters only, with no constructor or setter to fill
 * them, and Fecha and Hora are text.
 */
package android.com.tortatia.promociones.objects;

/**
 * Holder for one error record of ERRORES.
 */
public class Errores {
    private int CodError;
    private String DescripcionError;
    private String Fecha;
    private String Hora;

    public int getCodError() {
        return CodError;
    }

    public String getDescripcionError() {
        return DescripcionError;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getHora() {
        return Hora;
    }
}
