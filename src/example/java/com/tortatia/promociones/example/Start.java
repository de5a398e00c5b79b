package com.tortatia.promociones.example;

import android.com.tortatia.promociones.DatabaseManager;
import android.com.tortatia.promociones.objects.Usuarios;

import backoffice.BackOfficeStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The app's start here, with Robolectric as its host: the back office's stand-in on a loopback
 * port with the data of stubs/data, MainActivity started with datos.txt pointing at it, the user
 * promotor1 stored, and the Echo actions of the command line run as the page runs them. An
 * action's JSON arguments, when it takes any, follow it as the next word: getPLogin [1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.actions", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackOfficeStub backOffice = new BackOfficeStub(Paths.get("stubs/data"));
        Page page = new Page("http://127.0.0.1:" + backOffice.start(0) + "/api/");
        DatabaseManager.getInstance(page.activity).insertUsuario(new Usuarios(1, "promotor1", "tortatia"));

        String[] words = System.getProperty("start.actions").split("\n");
        for (int i = 0; i < words.length; i++) {
            String action = words[i];
            String args = i + 1 < words.length && words[i + 1].startsWith("[") ? words[++i] : "[]";
            System.out.println(action + " " + args + " -> " + page.exec(action, args));
        }
        backOffice.stop();
    }
}
