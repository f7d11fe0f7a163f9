/*
 * Drives the application's Swing main window from test threads. The constructor builds and shows a
 * VisualInterface with a project on the event thread, and edt runs each later step there,
 * rethrowing its exceptions. A modal dialog blocks the edt call that opened it, so responder polls
 * from a daemon pool for a dialog by title and answers it with one of the Consumer factories
 * (opcao, ok, arquivo, clicar). The responder must be submitted before that edt call, and esperar
 * then collects the dialog's message. achar, botao and campo reach widgets, while popup, parado,
 * centro, adicionar and peloMenu act on the scene as a user would.
 */
package frame;

import elements.Classe;
import elements.Objeto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: a shown main window with a project, whose modal dialogs are answered from another
 * thread, and whose widgets are reached as a user reaches them.
 */
public class Tela {

    /**
     * Daemon threads keep a responder that is still polling for a dialog that never appears from
     * holding the JVM open. A cached pool lets several responders poll at once, because tests
     * queue one for each dialog they expect.
     */
    private static final ExecutorService FILA = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /**
     * Dialogs already claimed by a responder, so two responders with the same title each take a
     * different dialog instead of both answering the first. Weak keys keep the set from holding
     * windows alive, and the synchronized wrapper is needed because several pool threads add to
     * it.
     */
    private static final Set<Window> RESPONDIDOS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public final VisualInterface frame;
    public final VisualScene scene;

    public Tela() throws Exception {
        // The one-element array carries the window out of the lambda, which cannot assign the
        // final fields; invokeAndWait in edt guarantees it is set before the next line.
        VisualInterface[] f = new VisualInterface[1];
        edt(() -> {
            f[0] = new VisualInterface();
            f[0].setVisible(true);
            // Gives the scene project "teste" and interface "eth0"; the tests' expected tc
            // commands accordingly read "dev eth0".
            f[0].getScene().setProjeto("teste");
            f[0].getScene().setIface("eth0");
            f[0].getScene().setActions();
            f[0].enableComponentes();
        });
        frame = f[0];
        scene = frame.getScene();
    }

    public void fechar() throws Exception {
        // Disposes every window the JVM knows, including dialogs left open by a failed test, so
        // the next test starts with none showing for responders to pick up.
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    public interface Acao {
        void run() throws Exception;
    }

    /** Runs acao in the event thread; a modal dialog it opens must have been given a responder. */
    public static void edt(Acao acao) throws Exception {
        // Any Exception from acao, checked or not, is caught on the event thread and rethrown here
        // as itself, instead of arriving wrapped in the InvocationTargetException that
        // invokeAndWait throws; Errors such as a failed assert still come wrapped.
        Exception[] erro = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                acao.run();
            } catch (Exception e) {
                erro[0] = e;
            }
        });
        if (erro[0] != null)
            throw erro[0];
    }

    /**
     * Waits for the showing dialog with this title and runs acao on it in the event thread. Gives
     * back the message of its JOptionPane, if it has one.
     */
    public static Future<String> responder(String titulo, Consumer<JDialog> acao) {
        // Polls every 50 ms for up to 15 seconds. A dialog counts only if it is showing, has
        // exactly this title and is unclaimed, and RESPONDIDOS.add both tests and claims it in one
        // step.
        return FILA.submit(() -> {
            long fim = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < fim) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog) w).getTitle())
                            && RESPONDIDOS.add(w)) {
                        String[] texto = {null};
                        // The message is read before acao runs because acao usually closes the
                        // dialog. Both run on the event thread, which a modal dialog's own loop
                        // keeps dispatching.
                        SwingUtilities.invokeAndWait(() -> {
                            JOptionPane p = achar(w, JOptionPane.class);
                            if (p != null)
                                texto[0] = String.valueOf(p.getMessage());
                            acao.accept((JDialog) w);
                        });
                        // The future completes with the pane's message, or null for a dialog with
                        // no JOptionPane, such as a file chooser.
                        return texto[0];
                    }
                }
                Thread.sleep(50);
            }
            // After the deadline the future fails with this exception, which esperar rethrows
            // wrapped in an ExecutionException.
            throw new IllegalStateException("Nenhum diálogo " + titulo);
        });
    }

    public static String esperar(Future<String> f) throws Exception {
        // The 20-second limit exceeds responder's 15-second poll, so a dialog that never appears
        // shows up as the responder's own exception rather than a timeout.
        return f.get(20, TimeUnit.SECONDS);
    }

    /** Answers a JOptionPane with an option and, for an input dialog, its input. */
    public static Consumer<JDialog> opcao(int valor, Object entrada) {
        // The input is set before the value because setting the value is what closes a dialog
        // built by JOptionPane, and the input is read after that.
        return d -> {
            JOptionPane p = achar(d, JOptionPane.class);
            if (entrada != null)
                p.setInputValue(entrada);
            p.setValue(valor);
        };
    }

    public static Consumer<JDialog> ok() {
        return opcao(JOptionPane.OK_OPTION, null);
    }

    public static Consumer<JDialog> arquivo(File f) {
        return d -> {
            // approveSelection ends the chooser as its approve button would, with f as the chosen
            // file; f need not exist.
            JFileChooser c = achar(d, JFileChooser.class);
            c.setSelectedFile(f);
            c.approveSelection();
        };
    }

    public static Consumer<JDialog> clicar(String texto) {
        // Finds the button by exact text anywhere in the dialog and clicks it; a missing button
        // gives a NullPointerException.
        return d -> botao(d, texto).doClick();
    }

    @SuppressWarnings("unchecked")
    public static <T> T achar(Component c, Class<T> tipo) {
        if (tipo.isInstance(c))
            return (T) c;
        if (c instanceof Container)
            for (Component filho : ((Container) c).getComponents()) {
                T t = achar(filho, tipo);
                if (t != null)
                    return t;
            }
        return null;
    }

    public static AbstractButton botao(Component c, String texto) {
        if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText()))
            return (AbstractButton) c;
        // A JMenu keeps its items in its popup rather than as child components, so
        // getMenuComponents is what reaches items inside the menu bar's menus.
        Component[] filhos = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component filho : filhos) {
            AbstractButton b = botao(filho, texto);
            if (b != null)
                return b;
        }
        return null;
    }

    /** A menu item of the main window's menu bar. */
    public AbstractButton menu(String texto) {
        return botao(frame.getJMenuBar(), texto);
    }

    @SuppressWarnings("unchecked")
    public static <T> T campo(Object o, String nome) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones; setAccessible opens private widgets, and a wrong name becomes
            // IllegalArgumentException.
            Field f = o.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Right-clicks the drawing at a scene point, as a user opens a popup, and picks an item. */
    public void popup(Point ponto, String item) throws Exception {
        // Waits for nodes to stop sliding first, so the scene point maps to where the widgets
        // really are.
        parado();
        edt(() -> {
            scene.validate();
            Point p = scene.convertSceneToView(ponto);
            // A right-button press flagged as popup trigger, which is expected to show the
            // drawing's popup menu for the next step to read.
            scene.getView().dispatchEvent(new MouseEvent(scene.getView(), MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
        });
        edt(() -> {
            // A separate edt call lets the press finish first. The shown popup heads the selected
            // path, and clearing the path closes it before the item's action runs.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            botao(menu, item).doClick();
        });
    }

    /** Waits until every node has slid to the place it was added at. */
    public void parado() throws Exception {
        // At most 100 rounds of 50 ms, about five seconds; after that it returns without failing.
        for (int i = 0; i < 100; i++) {
            boolean[] anda = {false};
            edt(() -> {
                for (ObjetoNode on : scene.getNodes())
                    anda[0] |= scene.getSceneAnimator().isAnimatingPreferredLocation(scene.findWidget(on))
                            || scene.findWidget(on).getPreferredLocation() == null;
                scene.validate();
            });
            if (!anda[0])
                return;
            Thread.sleep(50);
        }
    }

    /** The centre of a node or note on the scene. */
    public Point centro(org.netbeans.api.visual.widget.Widget w) throws Exception {
        parado();
        // Bounds are in the widget's local coordinates; converting them to scene coordinates gives
        // the point that popup expects.
        java.awt.Rectangle r = w.convertLocalToScene(w.getBounds());
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    /** Adds a node as the drop does, answering the qdisc-kind choice when one is asked. */
    public Objeto adicionar(String imagem, String qdisc, Point ponto) throws Exception {
        // Registered before the add because the kind question is a modal dialog raised during
        // addNode. A null qdisc means no question is expected, as for classes.
        Future<String> f = qdisc == null ? null : responder("Informe a Qdisc", opcao(JOptionPane.OK_OPTION, qdisc));
        Objeto[] o = new Objeto[1];
        edt(() -> {
            scene.setNovo(true);
            o[0] = (Objeto) scene.addNode(new ObjetoNode(imagem));
            // The location is set after the node exists and may be animated, which is why later
            // steps call parado.
            o[0].setPreferredLocation(ponto);
            scene.validate();
        });
        if (f != null)
            esperar(f);
        return o[0];
    }

    /** Adds through the drawing's popup and gives back the new node, leaving out prio bands. */
    public Objeto peloMenu(Point ponto, String item, String qdisc) throws Exception {
        // A copy of the node list taken before the popup, so the node the popup adds can be found
        // afterwards.
        List<ObjetoNode> antes = new ArrayList<>(scene.getNodes());
        Future<String> f = qdisc == null ? null : responder("Informe a Qdisc", opcao(JOptionPane.OK_OPTION, qdisc));
        popup(ponto, item);
        if (f != null)
            esperar(f);
        for (ObjetoNode on : scene.getNodes())
            if (!antes.contains(on) && !(scene.findWidget(on) instanceof Classe && "prio".equals(((Classe) scene.findWidget(on)).getNomClass())))
                return (Objeto) scene.findWidget(on);
        return null;
    }

    /** The node that shows this label. */
    public Objeto no(String label) {
        // Returns the first node whose label is equal, or null.
        for (ObjetoNode on : scene.getNodes()) {
            Objeto o = (Objeto) scene.findWidget(on);
            if (label.equals(o.getLabelWidget().getLabel()))
                return o;
        }
        return null;
    }

    public void conectar(Objeto pai, Objeto filho) throws Exception {
        // Calls the connect provider directly, as the end of a drag from pai to filho would; a
        // refusal shows an Erro dialog, which needs a responder queued beforehand.
        edt(() -> scene.getSCP().createConnection(pai, filho));
    }
}
