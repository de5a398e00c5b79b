/*
 * Exposes one list value's form, question and relation codes with its text, through getters only;
 * there is no constructor or setter here, so unset fields stay 0 or null.
 */
package android.com.tortatia.promociones.objects;

/**
 * Holder for one value of a form question's list, built by Gson inside its Formularios.
 */
public class ListaValores {
    private int CodFormulario;
    private int CodCuestion;
    private String Valor;
    private String Descripcion;
    private int CodCuestionRel;
    private int CodValorRel;
    private int IdLista;

    public int getCodFormulario() {
        return CodFormulario;
    }

    public int getCodCuestion() {
        return CodCuestion;
    }

    public String getValor() {
        return Valor;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public int getCodCuestionRel() {
        return CodCuestionRel;
    }

    public int getCodValorRel() {
        return CodValorRel;
    }

    public int getIdLista() {
        return IdLista;
    }
}
