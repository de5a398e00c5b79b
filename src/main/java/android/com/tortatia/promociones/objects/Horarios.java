package android.com.tortatia.promociones.objects;

/**
 * Holder for one day's schedule of a user at a point of sale: two shifts, each a start and an
 * end time as HHmm text (blank when unused), on Dia, yyyyMMdd text.
 */
public class Horarios {
    /**
     * The local row id: null unless set, so that HORARIOS numbers the row itself.
     */
    private Integer Id_horarios;
    private int IdUsuario;
    private String T1HIni;
    private String T1HFin;
    private String T2HIni;
    private String T2HFin;
    private String Dia;
    private int CodCampanya;
    private int CodPdv;
    private String Operacion;
    private int IdBO;

    public Horarios(int idUsuario, String t1HIni, String t1HFin, String t2HIni, String t2HFin, String dia, int codCampanya, int codPdv) {
        IdUsuario = idUsuario;
        T1HIni = t1HIni;
        T1HFin = t1HFin;
        T2HIni = t2HIni;
        T2HFin = t2HFin;
        Dia = dia;
        CodCampanya = codCampanya;
        CodPdv = codPdv;
    }

    public Integer getId_horarios() {
        return Id_horarios;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getT1HIni() {
        return T1HIni;
    }

    public String getT1HFin() {
        return T1HFin;
    }

    public String getT2HIni() {
        return T2HIni;
    }

    public String getT2HFin() {
        return T2HFin;
    }

    public String getDia() {
        return Dia;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public int getCodPdv() {
        return CodPdv;
    }

    public String getOperacion() {
        return Operacion;
    }

    public int getIdBO() {
        return IdBO;
    }
}
