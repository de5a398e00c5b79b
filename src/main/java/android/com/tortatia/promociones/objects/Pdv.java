package android.com.tortatia.promociones.objects;

/**
 * Holder for one point of sale of a campaign. Operacion "D" asks for its deletion.
 */
public class Pdv {
    private int CodPdv;
    private int CodUsuario;
    private int CodCampanya;
    private String NombrePdv;
    private String Operacion;

    public int getCodPdv() {
        return CodPdv;
    }

    public int getCodUsuario() {
        return CodUsuario;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public String getNombrePdv() {
        return NombrePdv;
    }

    public String getOperacion() {
        return Operacion;
    }
}
