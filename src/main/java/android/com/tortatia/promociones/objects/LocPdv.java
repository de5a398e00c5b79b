/*
 * Carries one point-of-sale position, with getters only after construction; one constructor takes
 * the row id and the other leaves it 0.
 */
package android.com.tortatia.promociones.objects;

/**
 * Holder for one position taken at a point of sale, waiting to be sent. The coordinates are text.
 */
public class LocPdv {
    private int IdLocalizacionCentroTrabajo;
    private int CodUsuario;
    private int CodPuntoVenta;
    private String Latitud;
    private String Longitud;
    /**
     * Precision is a double while Latitud and Longitud are strings, so callers turn coordinates
     * into text before building.
     */
    private double Precision;
    private String Fuente;
    private String Fecha;
    private String Hora;

    public LocPdv(int idLocalizacionCentroTrabajo, int codUsuario, int codPuntoVenta, String latitud, String longitud, double precision, String fuente, String fecha, String hora) {
        // Java requires this() to come first, so the id is set after the shorter constructor has
        // filled the rest.
        this(codUsuario, codPuntoVenta, latitud, longitud, precision, fuente, fecha, hora);
        // Replaces the 0 that the other constructor leaves.
        IdLocalizacionCentroTrabajo = idLocalizacionCentroTrabajo;
    }

    /**
     * IdLocalizacionCentroTrabajo stays 0: LOCPDV numbers the row.
     */
    public LocPdv(int codUsuario, int codPuntoVenta, String latitud, String longitud, double precision, String fuente, String fecha, String hora) {
        CodUsuario = codUsuario;
        CodPuntoVenta = codPuntoVenta;
        Latitud = latitud;
        Longitud = longitud;
        Precision = precision;
        Fuente = fuente;
        Fecha = fecha;
        Hora = hora;
    }

    public int getIdLocalizacionCentroTrabajo() {
        return IdLocalizacionCentroTrabajo;
    }

    public int getCodUsuario() {
        return CodUsuario;
    }

    public int getCodPuntoVenta() {
        return CodPuntoVenta;
    }

    public String getLatitud() {
        return Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public double getPrecision() {
        return Precision;
    }

    public String getFuente() {
        return Fuente;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getHora() {
        return Hora;
    }
}
