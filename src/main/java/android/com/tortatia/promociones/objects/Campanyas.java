package android.com.tortatia.promociones.objects;

/**
 * Holder for one campaign. Dates, colours and the logo are kept as the back office sends them.
 * GeoObligatorio is text: "1" when the point of sale position must be taken.
 */
public class Campanyas {
    private int CodCampanya;
    private String Descripcion;
    private int Status;
    private String HTMLInfo;
    private String FIniActivacion;
    private String FFinActivacion;
    private String FIniVisualizacion;
    private String FFinVisualizacion;
    private String LogoBase64;
    private String Color;
    private String ColorFondo;
    private String GeoObligatorio;
    private String Ruta;
    private String CodCliente;
    /**
     * Sent by the back office only: "S" when the stored campaigns must be dropped first, and
     * "D" in Operacion when this campaign is to be deleted.
     */
    private String NuevaBD;
    private String Operacion;

    public Campanyas(int codCampanya, String descripcion, int status, String HTMLInfo, String FIniActivacion, String FFinActivacion, String FIniVisualizacion, String FFinVisualizacion, String logoBase64, String color, String colorFondo, String geoObligatorio, String ruta, String codCliente) {
        CodCampanya = codCampanya;
        Descripcion = descripcion;
        Status = status;
        this.HTMLInfo = HTMLInfo;
        this.FIniActivacion = FIniActivacion;
        this.FFinActivacion = FFinActivacion;
        this.FIniVisualizacion = FIniVisualizacion;
        this.FFinVisualizacion = FFinVisualizacion;
        LogoBase64 = logoBase64;
        Color = color;
        ColorFondo = colorFondo;
        GeoObligatorio = geoObligatorio;
        Ruta = ruta;
        CodCliente = codCliente;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public int getStatus() {
        return Status;
    }

    public String getHTMLInfo() {
        return HTMLInfo;
    }

    public String getFIniActivacion() {
        return FIniActivacion;
    }

    public String getFFinActivacion() {
        return FFinActivacion;
    }

    public String getFIniVisualizacion() {
        return FIniVisualizacion;
    }

    public String getFFinVisualizacion() {
        return FFinVisualizacion;
    }

    public String getLogoBase64() {
        return LogoBase64;
    }

    public String getColor() {
        return Color;
    }

    public String getColorFondo() {
        return ColorFondo;
    }

    public String isGeoObligatorio() {
        return GeoObligatorio;
    }

    public String getRuta() {
        return Ruta;
    }

    public String getCodCliente() {
        return CodCliente;
    }

    public String getNuevaBD() {
        return NuevaBD;
    }

    public String getOperacion() {
        return Operacion;
    }
}
