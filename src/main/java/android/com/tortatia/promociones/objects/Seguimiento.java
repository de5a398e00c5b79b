/*
 * Holds one record of Latitud and Longitud strings, a double Precision, campaign and user codes,
 * Fecha, Hora, estado, Tipo and Fuente as mutable state. It has eleven private fields with direct
 * getters and setters and no validation. Three constructors cover different starting points: all
 * eleven fields, all but IdSeguimiento, or none, in which case the fields are filled through
 * setters afterwards. Latitud and Longitud are strings while Precision is a double, so code that
 * reads them handles the two kinds of value differently.
 */
package android.com.tortatia.promociones.objects;

public class Seguimiento {
    private int IdSeguimiento;
    private int CodCampanya;
    private int CodUsuario;
    private String Latitud;
    private String Longitud;
    private double Precision;
    private String Fecha;
    private String Hora;
    private int estado;
    private String Tipo;
    private String Fuente;

    public Seguimiento(int idSeguimiento, int codCampanya, int codUsuario, String latitud, String longitud, double precision, String fecha, String hora, int estado, String tipo, String fuente) {
        IdSeguimiento = idSeguimiento;
        CodCampanya = codCampanya;
        CodUsuario = codUsuario;
        Latitud = latitud;
        Longitud = longitud;
        Precision = precision;
        Fecha = fecha;
        Hora = hora;
        this.estado = estado;
        Tipo = tipo;
        Fuente = fuente;
    }
    /**
     * Omits IdSeguimiento, which stays 0 until setIdSeguimiento is called; the other ten arguments
     * follow the full constructor's order without its first one.
     */
    public Seguimiento(int codCampanya, int codUsuario, String latitud, String longitud, double precision, String fecha, String hora, int estado, String tipo, String fuente) {
        CodCampanya = codCampanya;
        CodUsuario = codUsuario;
        Latitud = latitud;
        Longitud = longitud;
        Precision = precision;
        Fecha = fecha;
        Hora = hora;
        this.estado = estado;
        Tipo = tipo;
        Fuente = fuente;
    }

    /**
     * The no-argument form leaves the ints at 0, Precision at 0.0 and every String null, so the
     * getters return those defaults until the setters are called.
     */
    public Seguimiento() {

    }

    public int getIdSeguimiento() {
        return IdSeguimiento;
    }

    public void setIdSeguimiento(int idSeguimiento) {
        IdSeguimiento = idSeguimiento;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public void setCodCampanya(int codCampanya) {
        CodCampanya = codCampanya;
    }

    public int getCodUsuario() {
        return CodUsuario;
    }

    public void setCodUsuario(int codUsuario) {
        CodUsuario = codUsuario;
    }

    public String getLatitud() {
        return Latitud;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    /**
     * Precision is the only floating-point field; it is stored and returned unchanged, with no
     * range check.
     */
    public double getPrecision() {
        return Precision;
    }

    public void setPrecision(double precision) {
        Precision = precision;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getHora() {
        return Hora;
    }

    public void setHora(String hora) {
        Hora = hora;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getFuente() {
        return Fuente;
    }

    public void setFuente(String fuente) {
        Fuente = fuente;
    }
}
