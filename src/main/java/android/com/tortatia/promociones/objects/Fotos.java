package android.com.tortatia.promociones.objects;

/**
 * Holder for one photo waiting to be sent. Foto is the file's name in the photos folder.
 */
public class Fotos {
    private int IdFoto;
    private int CodCampanya;
    private int CodUsuario;
    private String Foto;
    private int Estado;
    private String Fecha;
    private String Hora;
    private int CodPdv;
    /**
     * FOTOS has no column for it: it stays 0.
     */
    private int IdFormulario;

    public Fotos(int idFoto, int codCampanya, int codUsuario, String foto, int estado, String fecha, String hora, int codPdv) {
        IdFoto = idFoto;
        CodCampanya = codCampanya;
        CodUsuario = codUsuario;
        Foto = foto;
        Estado = estado;
        Fecha = fecha;
        Hora = hora;
        CodPdv = codPdv;
    }

    public int getIdFoto() {
        return IdFoto;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public int getCodUsuario() {
        return CodUsuario;
    }

    public String getFoto() {
        return Foto;
    }

    public int getEstado() {
        return Estado;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getHora() {
        return Hora;
    }

    public int getCodPdv() {
        return CodPdv;
    }

    public int getIdFormulario() {
        return IdFormulario;
    }

    /**
     * The extension of the photo's file name, without the dot.
     */
    public String getExtension() {
        return Foto.substring(Foto.lastIndexOf('.') + 1);
    }
}
