/*
 * Carries a form's codes, owner, HTML, type and list values through getters, and only the
 * constructor sets fields.
 */
package android.com.tortatia.promociones.objects;

import java.util.ArrayList;

/**
 * Holder for one campaign form with its lists of values. Read back from FORMULARIOS, the list is
 * null: the values stay in LISTAVALORES.
 */
public class Formularios {
    private int CodFormulario;
    private int CodCampanya;
    private int IdUsuario;
    private String NombreFormulario;
    private String HTMLForm;
    private int Tipo;
    /**
     * Code that loops over this list must allow for null.
     */
    private ArrayList<ListaValores> ListaValores;
    /**
     * The constructor does not set Operacion or IdBO, so an instance it builds keeps null and 0
     * here.
     */
    private String Operacion;
    private int IdBO;

    /**
     * Stores the list reference as given, so later changes to that list show through
     * getListaValores.
     */
    public Formularios(int codFormulario, int codCampanya, int idUsuario, String nombreFormulario, String HTMLForm, int tipo, ArrayList<ListaValores> listaValores) {
        CodFormulario = codFormulario;
        CodCampanya = codCampanya;
        IdUsuario = idUsuario;
        NombreFormulario = nombreFormulario;
        this.HTMLForm = HTMLForm;
        Tipo = tipo;
        ListaValores = listaValores;
    }

    public int getCodFormulario() {
        return CodFormulario;
    }

    public int getCodCampanya() {
        return CodCampanya;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getNombreFormulario() {
        return NombreFormulario;
    }

    public String getHTMLForm() {
        return HTMLForm;
    }

    public int getTipo() {
        return Tipo;
    }

    public ArrayList<ListaValores> getListaValores() {
        return ListaValores;
    }

    public String getOperacion() {
        return Operacion;
    }

    public int getIdBO() {
        return IdBO;
    }
}
