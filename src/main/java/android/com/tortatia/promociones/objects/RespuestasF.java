/*
 * Holds one response record as plain mutable state: sixteen private fields, each exposed through a
 * getter and a setter that read or assign it directly with no checks or conversion. Two
 * constructors fill it. The shorter one sets the first ten fields and the longer one sets all
 * sixteen, so the choice decides whether CodPdv, RespuestaHash, IdRespuestaBO, Info_Respuesta,
 * Conexion and HoraRealRespuesta start filled or at Java defaults. Latitud, Longitud, Fecha and
 * Hora are kept as strings, so any parsing or formatting of them happens outside this class.
 */
package android.com.tortatia.promociones.objects;

public class RespuestasF {
    private int IdRespuesta;
    private int CodCampanya;
    private int CodFormulario;
    private int CodUsuario;
    private String Respuestas;
    /**
     * estado is an unconstrained int; no value range is enforced here, so any meaning of its
     * values lives with the callers.
     */
    private int estado;
    /**
     * Coordinates stay as the strings passed in and are never parsed, so an empty or malformed
     * value is stored as is.
     */
    private String Latitud;
    private String Longitud;
    private String Fecha;
    private String Hora;
    private int CodPdv;
    /**
     * The fields from CodPdv onward are set only by the sixteen-argument constructor or by their
     * setters.
     */
    private String RespuestaHash;
    private int IdRespuestaBO;
    private String Info_Respuesta;
    private String Conexion;
    private String HoraRealRespuesta;


    /**
     * Ten-argument form: the six later fields keep Java defaults, so getCodPdv and
     * getIdRespuestaBO return 0 and the four String getters return null until their setters are
     * called.
     */
    public RespuestasF(int idRespuesta, int codCampanya, int codFormulario, int codUsuario, String respuestas, int estado, String latitud, String longitud, String fecha, String hora) {
        IdRespuesta = idRespuesta;
        CodCampanya = codCampanya;
        CodFormulario = codFormulario;
        CodUsuario = codUsuario;
        Respuestas = respuestas;
        this.estado = estado;
        Latitud = latitud;
        Longitud = longitud;
        Fecha = fecha;
        Hora = hora;
    }

    /**
     * Assigns every field in declaration order; null Strings are stored without substitution.
     */
    public RespuestasF(int idRespuesta, int codCampanya, int codFormulario, int codUsuario, String respuestas, int estado, String latitud, String longitud, String fecha, String hora, int codPdv, String respuestaHash, int idRespuestaBO, String info_Respuesta, String conexion, String horaRealRespuesta) {
        IdRespuesta = idRespuesta;
        CodCampanya = codCampanya;
        CodFormulario = codFormulario;
        CodUsuario = codUsuario;
        Respuestas = respuestas;
        this.estado = estado;
        Latitud = latitud;
        Longitud = longitud;
        Fecha = fecha;
        Hora = hora;
        CodPdv = codPdv;
        RespuestaHash = respuestaHash;
        IdRespuestaBO = idRespuestaBO;
        Info_Respuesta = info_Respuesta;
        Conexion = conexion;
        HoraRealRespuesta = horaRealRespuesta;
    }

    public int getIdRespuesta() {
        return IdRespuesta;
    }

    public void setIdRespuesta(int idRespuesta) {
        IdRespuesta = idRespuesta;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public void setCodCampanya(int codCampanya) {
        CodCampanya = codCampanya;
    }

    public int getCodFormulario() {
        return CodFormulario;
    }

    public void setCodFormulario(int codFormulario) {
        CodFormulario = codFormulario;
    }

    public int getCodUsuario() {
        return CodUsuario;
    }

    public void setCodUsuario(int codUsuario) {
        CodUsuario = codUsuario;
    }

    public String getRespuestas() {
        return Respuestas;
    }

    public void setRespuestas(String respuestas) {
        Respuestas = respuestas;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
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

    public int getCodPdv() {
        return CodPdv;
    }

    public void setCodPdv(int codPdv) {
        CodPdv = codPdv;
    }

    public String getRespuestaHash() {
        return RespuestaHash;
    }

    public void setRespuestaHash(String respuestaHash) {
        RespuestaHash = respuestaHash;
    }

    /**
     * Returns 0 for an object built with the ten-argument constructor that was never passed to
     * setIdRespuestaBO, and that 0 cannot be told apart from an explicitly set zero.
     */
    public int getIdRespuestaBO() {
        return IdRespuestaBO;
    }

    public void setIdRespuestaBO(int idRespuestaBO) {
        IdRespuestaBO = idRespuestaBO;
    }

    public String getInfo_Respuesta() {
        return Info_Respuesta;
    }

    public void setInfo_Respuesta(String info_Respuesta) {
        Info_Respuesta = info_Respuesta;
    }

    public String getConexion() {
        return Conexion;
    }

    public void setConexion(String conexion) {
        Conexion = conexion;
    }

    public String getHoraRealRespuesta() {
        return HoraRealRespuesta;
    }

    public void setHoraRealRespuesta(String horaRealRespuesta) {
        HoraRealRespuesta = horaRealRespuesta;
    }
}
