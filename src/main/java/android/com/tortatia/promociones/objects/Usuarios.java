package android.com.tortatia.promociones.objects;

/**
 * Holder for the logged user, as the back office sends it and as USUARIOS stores it.
 */
public class Usuarios {
    private int IdUsuario;
    private String CodUsuario;
    private String Password;

    public Usuarios(int idUsuario, String codUsuario, String password) {
        IdUsuario = idUsuario;
        CodUsuario = codUsuario;
        Password = password;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getCodUsuario() {
        return CodUsuario;
    }

    public String getPassword() {
        return Password;
    }
}
