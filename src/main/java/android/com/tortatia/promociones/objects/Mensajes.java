package android.com.tortatia.promociones.objects;

/**
 * Holder for one message to the user, shown from FechaInicio to FechaFin (yyyyMMdd text).
 */
public class Mensajes {
    private int CodMensaje;
    private int IdUsuario;
    private String TextoMensaje;
    private String FechaInicio;
    private String FechaFin;

    public int getCodMensaje() {
        return CodMensaje;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getTextoMensaje() {
        return TextoMensaje;
    }

    public String getFechaInicio() {
        return FechaInicio;
    }

    public String getFechaFin() {
        return FechaFin;
    }
}
