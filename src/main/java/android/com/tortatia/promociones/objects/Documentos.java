package android.com.tortatia.promociones.objects;

/**
 * Holder for one campaign document. From the back office, Path is the address to download it
 * from; once stored, it is the local file. FechaArchivo is yyyyMMddHHmmss text.
 */
public class Documentos {
    private int CodDocumento;
    private int CodCampanya;
    private int IdUsuario;
    private String NombreDocumento;
    private String Path;
    private String FechaArchivo;
    private String Operacion;
    private int IdBO;

    public Documentos(int codDocumento, int codCampanya, int idUsuario, String nombreDocumento, String path) {
        CodDocumento = codDocumento;
        CodCampanya = codCampanya;
        IdUsuario = idUsuario;
        NombreDocumento = nombreDocumento;
        Path = path;
    }

    public int getCodDocumento() {
        return CodDocumento;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getNombreDocumento() {
        return NombreDocumento;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getFechaArchivo() {
        return FechaArchivo;
    }

    public String getOperacion() {
        return Operacion;
    }

    public int getIdBO() {
        return IdBO;
    }
}
