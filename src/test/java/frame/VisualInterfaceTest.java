/*
 * Exercises the main window's menu and toolbar jobs end to end. Each test builds the window on the
 * event thread, either directly, through main or through Tela, and answers the dialogs it opens
 * with responders registered first. Results are read back through private fields found by campo
 * and buttons found by botao. The After method disposes every window whether or not a Tela was
 * used, so a failed test's dialogs do not reach the next test.
 */
package frame;

import static frame.Tela.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.TexturePaint;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the main window: start, new project, export, grid and zoom, interface, help, leave.
 */
public class VisualInterfaceTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private Tela t;

    @After
    public void fechar() throws Exception {
        // Tests that build the window themselves leave t null, so their windows are disposed
        // directly.
        if (t != null)
            t.fechar();
        else
            edt(() -> {
                for (Window w : Window.getWindows())
                    w.dispose();
            });
    }

    @Test
    public void abreJanelaPrincipal() throws Exception {
        // main shows the window asynchronously, so the loop polls up to 200 times at 50 ms for a
        // showing VisualInterface; if none appears, v[0] stays null and the next line fails.
        VisualInterface.main(new String[0]);
        VisualInterface[] v = new VisualInterface[1];
        for (int i = 0; i < 200 && v[0] == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof VisualInterface && w.isShowing())
                    v[0] = (VisualInterface) w;
        }
        JTabbedPane abas = achar(v[0], JTabbedPane.class);
        assertEquals("Hierarquia", abas.getTitleAt(0));
        assertEquals("Filtro", abas.getTitleAt(1));
        // Each palette field is either a JLabel or a button and must carry an icon; any other type
        // fails the cast.
        for (String paleta : new String[]{"jLqdisc", "jLqdiscSub", "jLclass", "jLclassSub", "jTBgrid", "jBzoomIn", "jBzoomOut"}) {
            Object c = campo(v[0], paleta);
            assertNotNull(paleta, c instanceof JLabel ? ((JLabel) c).getIcon() : ((AbstractButton) c).getIcon());
        }
        for (String item : new String[]{"Novo projeto", "Abrir projeto", "Gerar shell script", "Editar interface", "Manual", "Sobre", "Sair"})
            assertNotNull(item, botao(v[0].getJMenuBar(), item));
        assertNotNull(v[0].getIconImage());
    }

    @Test
    public void novoProjetoPedeTodosOsCamposESalvaLogo() throws Exception {
        VisualInterface[] v = new VisualInterface[1];
        edt(() -> {
            v[0] = new VisualInterface();
            v[0].setVisible(true);
        });
        VisualScene antiga = v[0].getScene();
        // A window with no project starts with Salvar disabled; the last checks expect it enabled
        // once a project exists.
        assertFalse(botao(v[0].getJMenuBar(), "Salvar").isEnabled());
        // The location starts at the home folder, here one whose name has a space.
        File dir = pasta.newFolder("meus projetos");
        String casa = System.getProperty("user.home");
        // Changed before the menu click and restored in finally even if the click throws.
        System.setProperty("user.home", dir.getPath());
        String[] arquivo = new String[2];
        // Both responders are queued before the click. The Erro one answers the message raised by
        // the first Salvar, pressed while the interface is still empty.
        Future<String> erro = responder("Erro", ok());
        Future<String> novo = responder("Novo projeto", d -> {
            JTextField nome = campo(d, "jTFprojectname");
            JTextField local = campo(d, "jTFlocal");
            nome.setText("minha rede");
            // keyReleased is called with a null event, so the listeners must not read it. After
            // the name is typed, the file field is expected to read <dir>/minha_rede.xml, with the
            // space replaced.
            for (KeyListener k : nome.getKeyListeners())
                k.keyReleased(null);
            arquivo[0] = ((JTextField) campo(d, "jTFlocalizacao")).getText();
            // Tab into the location field.
            for (KeyListener k : local.getKeyListeners())
                k.keyReleased(null);
            arquivo[1] = ((JTextField) campo(d, "jTFlocalizacao")).getText();
            nome.setText("rede");
            local.setText(dir + "/rede");
            for (KeyListener k : local.getKeyListeners())
                k.keyReleased(null);
            // This Salvar fails for lack of an interface; only the second one, after eth1, saves.
            botao(d, "Salvar").doClick();
            ((JTextField) campo(d, "jTFiface")).setText("eth1");
            botao(d, "Salvar").doClick();
        });
        try {
            // The click blocks inside edt until the modal dialog closes, which is why both
            // responders are already polling.
            edt(() -> botao(v[0].getJMenuBar(), "Novo projeto").doClick());
        } finally {
            System.setProperty("user.home", casa);
        }
        esperar(novo);
        assertEquals("Favor preencher todos os campos.", esperar(erro));
        assertEquals(dir + "/minha_rede.xml", arquivo[0]);
        assertEquals(arquivo[0], arquivo[1]);
        VisualScene s = v[0].getScene();
        // A new project replaces the scene object, so the old reference must differ.
        assertNotSame(antiga, s);
        assertEquals("rede", s.getProjeto());
        assertEquals("eth1", s.getIface());
        assertTrue(new File(dir, "rede.xml").isFile());
        assertTrue(botao(v[0].getJMenuBar(), "Salvar").isEnabled());
        assertTrue(((JLabel) campo(v[0], "jLqdisc")).isEnabled());
    }

    @Test
    public void novoProjetoAbreSozinho() throws Exception {
        // NewProject.main opens the dialog by itself, and disposing it is all the test needs.
        Future<String> f = responder("Novo projeto", JDialog::dispose);
        NewProject.main(new String[0]);
        esperar(f);
    }

    @Test
    public void exportaPng() throws Exception {
        t = new Tela();
        t.adicionar("qdisc.png", "htb", new java.awt.Point(50, 50));
        File png = pasta.newFile("desenho.png");
        // Declining to replace a file, then exporting again.
        for (int resposta : new int[]{JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
            // The chooser gets a name with no extension, and desenho.png already exists from
            // newFile, so each round is expected to ask Arquivo existente.
            Future<String> f = responder("Exportar imagem", arquivo(new File(pasta.getRoot(), "desenho")));
            Future<String> existe = responder("Arquivo existente", opcao(resposta, null));
            edt(() -> t.menu("Exportar para PNG").doClick());
            esperar(f);
            esperar(existe);
        }
        // After the YES round the file holds an image exactly as wide as the scene.
        BufferedImage img = ImageIO.read(png);
        assertEquals(t.scene.getBounds().width, img.getWidth());
        assertTrue(t.scene.getBackground() instanceof TexturePaint);
    }

    @Test
    public void gradeZoomESelecionarTodos() throws Exception {
        t = new Tela();
        AbstractButton grade = campo(t.frame, "jTBgrid");
        // Each click toggles the grid: off gives a white background, and on gives a TexturePaint
        // again.
        edt(grade::doClick);
        assertEquals(Color.WHITE, t.scene.getBackground());
        edt(grade::doClick);
        assertTrue(t.scene.getBackground() instanceof TexturePaint);
        edt(((AbstractButton) campo(t.frame, "jBzoomIn"))::doClick);
        // One zoom-in step gives 1.2, and one zoom-out returns exactly to 1.0.
        assertEquals(1.2, t.scene.getZoomFactor(), 1e-9);
        edt(((AbstractButton) campo(t.frame, "jBzoomOut"))::doClick);
        assertEquals(1.0, t.scene.getZoomFactor(), 1e-9);
        t.adicionar("qdisc.png", "htb", new java.awt.Point(50, 50));
        edt(() -> t.menu("Selecionar todos").doClick());
        assertEquals(t.scene.getObjects().size(), t.scene.getSelectedObjects().size());
        assertEquals(1, t.scene.getSelectedObjects().size());
    }

    @Test
    public void editarInterfaceRecusaEmBranco() throws Exception {
        t = new Tela();
        // The empty input comes first. The Erro responder queues the second Alterar interface
        // responder while answering, because that dialog reappears only after the error, and the
        // first dialog is already claimed.
        Future<String> vazio = responder("Alterar interface", opcao(JOptionPane.OK_OPTION, ""));
        @SuppressWarnings("unchecked")
        Future<String>[] nova = new Future[1];
        Future<String> erro = responder("Erro", d -> {
            nova[0] = responder("Alterar interface", opcao(JOptionPane.OK_OPTION, "eth2"));
            ok().accept(d);
        });
        edt(() -> t.menu("Editar interface").doClick());
        esperar(vazio);
        assertEquals("Não é permitido valores em branco", esperar(erro));
        esperar(nova[0]);
        assertEquals("eth2", t.scene.getIface());
    }

    @Test
    public void manualESobre() throws Exception {
        t = new Tela();
        JDialog[] manual = new JDialog[1];
        // invokeLater rather than edt, because the responder leaves the Manual dialog open and the
        // test thread must not wait on the click.
        SwingUtilities.invokeLater(() -> t.menu("Manual").doClick());
        esperar(responder("Manual - VisualTC", d -> manual[0] = d));
        JEditorPane pagina = achar(manual[0], JEditorPane.class);
        // The page fills in asynchronously, so the loop waits up to 100 times 50 ms for the
        // expected text.
        for (int i = 0; i < 100 && !pagina.getText().contains("Gerar shell script"); i++)
            Thread.sleep(50);
        assertTrue(pagina.getText().contains("Gerar shell script"));
        edt(manual[0]::dispose);

        Future<String> sobre = responder("Sobre", d -> {
            // The About dialog's first JLabel is expected to show the window title.
            assertEquals(t.frame.getTitle(), achar(d, JLabel.class).getText());
            // manual[0] is reused to hold the About dialog, so after Fechar it can be checked as
            // no longer showing.
            manual[0] = d;
            clicar("Fechar").accept(d);
        });
        edt(() -> t.menu("Sobre").doClick());
        esperar(sobre);
        assertFalse(manual[0].isShowing());
    }

    @Test
    public void sairFechaComoOBotaoDaJanela() throws Exception {
        t = new Tela();
        edt(() -> {
            // With DISPOSE_ON_CLOSE, the close that Sair must perform, the same as the window's
            // close button, disposes the frame, and isDisplayable then reports it.
            t.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            t.menu("Sair").doClick();
        });
        assertFalse(t.frame.isDisplayable());
    }
}
