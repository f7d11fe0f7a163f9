/*
 * Tests the drawing's editing jobs through Tela, with a fresh window and scene from abrir and
 * every window disposed by fechar. Nodes are added with adicionar or the popup menu, joined with
 * conectar, and moved with mover, which calls the reconnect provider as a drag of one connection
 * end would. Every expected dialog gets a responder first. When one dialog leads to another, the
 * first responder queues the next before answering, because the first dialog is already claimed.
 * Assertions check labels, handles, levels, parent and child links, edges and the tc command text
 * each node generates.
 */
package frame;

import static frame.Tela.*;
import static org.junit.Assert.*;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Objeto;
import elements.Qdisc;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.ConnectionWidget;

/**
 * The drawing's jobs: add, connect, move a connection, properties, delete, copy and paste, notes;
 * and the label, connection and rate rules they rest on.
 */
public class VisualSceneTest {

    private Tela t;
    private VisualScene scene;

    @Before
    public void abrir() throws Exception {
        t = new Tela();
        scene = t.scene;
    }

    @After
    public void fechar() throws Exception {
        t.fechar();
    }


    /**
     * Labels in list order, so children can be compared with expected label lists.
     */
    private List<String> labels(List<Objeto> objetos) {
        List<String> l = new ArrayList<>();
        for (Objeto o : objetos)
            l.add(o.getLabelWidget().getLabel());
        return l;
    }

    /** Moves one end of the connection from pai to filho onto novo, as a drag of that end does. */
    private void mover(Objeto pai, Objeto filho, Objeto novo, boolean origem) throws Exception {
        // The edge is looked up by its two ends. origem true moves the source end, and false moves
        // the target end.
        ConnectionWidget cw = (ConnectionWidget) scene.findWidget(scene.getEdge(pai, filho));
        edt(() -> {
            VisualReconnectProvider srp = scene.getSRP();
            // Asserts that the end may be dragged, then asks isReplacementWidget before reconnect,
            // the order a drag follows.
            assertTrue(origem ? srp.isSourceReconnectable(cw) : srp.isTargetReconnectable(cw));
            srp.isReplacementWidget(cw, novo, origem);
            srp.reconnect(cw, novo, origem);
        });
    }

    /** Propriedades with some fields typed, then Salvar; the dialog is closed even if saving throws. */
    private void propriedades(Objeto o, String... campos) throws Exception {
        // campos holds name and text pairs and so must have an even length. finally disposes the
        // dialog even when Salvar raises an error or leaves it open, so the popup call cannot stay
        // blocked.
        Future<String> f = responder("Configurações", d -> {
            try {
                for (int i = 0; i < campos.length; i += 2)
                    ((JTextField) campo(o, campos[i])).setText(campos[i + 1]);
                clicar("Salvar").accept(d);
            } finally {
                d.dispose();
            }
        });
        // The responder is already queued when the blocking Propriedades dialog opens from the
        // node's centre.
        t.popup(t.centro(o), "Propriedades");
        esperar(f);
    }

    /** A root HTB qdisc "1:" with two classes "1:1" and "1:2" and a sub-class "1:10". */
    private Objeto[] arvore() throws Exception {
        // Positions are far enough apart that centres and popups hit distinct nodes. Connecting in
        // this order yields 1:1 and 1:2 for the classes and 1:10 for the sub-class, as
        // conectaERotulaAteONivelQuatro checks.
        Objeto raiz = t.adicionar("qdisc.png", "htb", new Point(300, 20));
        Objeto a = t.adicionar("class.png", null, new Point(150, 150));
        Objeto b = t.adicionar("class.png", null, new Point(450, 150));
        Objeto s = t.adicionar("class_sub.png", null, new Point(150, 300));
        t.conectar(raiz, a);
        t.conectar(raiz, b);
        t.conectar(a, s);
        return new Objeto[]{raiz, a, b, s};
    }

    @Test
    public void adicionaPeloMenuDoDesenho() throws Exception {
        // With no HTB qdisc yet, Add Class Raiz is refused with an Erro dialog.
        Future<String> erro = responder("Erro", ok());
        t.popup(new Point(100, 100), "Add Class Raiz");
        assertEquals("Não possível adicionar uma Classe sem ter uma Qdisc ClassFul do tipo HTB criada.", esperar(erro));
        // Cancelling the kind question adds nothing.
        Future<String> cancela = responder("Informe a Qdisc", opcao(JOptionPane.CANCEL_OPTION, null));
        t.popup(new Point(100, 100), "Add Qdisc Raiz");
        esperar(cancela);
        assertEquals(0, scene.getNodes().size());

        Future<String> prio = responder("Informe a Qdisc", opcao(JOptionPane.OK_OPTION, "prio"));
        t.popup(new Point(300, 100), "Add Qdisc Raiz");
        esperar(prio);
        // A root prio qdisc comes with three bands, 1:1 to 1:3, and an edge to each. That makes
        // four nodes, and getNodeIDcounter is expected to read 4.
        ClassFul q = (ClassFul) t.no("1:");
        assertEquals(1, q.getNivel());
        assertEquals("prio", q.getQdisc());
        assertEquals(List.of("1:1", "1:2", "1:3"), labels(q.getChild()));
        assertEquals(3, scene.getEdges().size());
        assertEquals(4, scene.getNodeIDcounter());

        Future<String> sub = responder("Informe a Qdisc", opcao(JOptionPane.OK_OPTION, "sfq"));
        t.popup(new Point(600, 300), "Add Qdisc Sub");
        esperar(sub);
        // The four nodes plus the new sub qdisc make five.
        assertEquals(5, scene.getNodes().size());
    }

    @Test
    public void colarPrioTrazTresBandasNumeradas() throws Exception {
        Objeto raiz = t.adicionar("qdisc.png", "htb", new Point(300, 20));
        Objeto classe = t.adicionar("class.png", null, new Point(300, 150));
        t.conectar(raiz, classe);
        // The prio qdisc is added unconnected, and peloMenu returns it rather than one of its
        // bands.
        Objeto original = t.peloMenu(new Point(100, 350), "Add Qdisc Sub", "prio");
        t.popup(t.centro(original), "Copiar");
        // Pasting a prio also brings its bands: raiz and classe (2), the original prio with bands
        // (4) and the pasted copy (4) give 10.
        ClassFul colado = (ClassFul) t.peloMenu(new Point(600, 350), "Colar", null);
        assertEquals(10, scene.getNodes().size());
        assertEquals(3, colado.getChild().size());
        t.conectar(classe, colado);
        // Under class 1:1 the pasted qdisc is expected to be 11:, with its bands renumbered 11:1
        // to 11:3.
        assertEquals("11:", colado.getHandle());
        assertEquals(List.of("11:1", "11:2", "11:3"), labels(colado.getChild()));

        // After a paste, the drawing's menu still asks for the kind and adds.
        ClassFul novo = (ClassFul) t.peloMenu(new Point(700, 100), "Add Qdisc Raiz", "htb");
        // Exactly one node more, so the htb root brings no bands.
        assertEquals(11, scene.getNodes().size());
        assertEquals("htb", novo.getQdisc());
        assertEquals(1, novo.getNivel());
    }

    @Test
    public void conectaERotulaAteONivelQuatro() throws Exception {
        Objeto[] n = arvore();
        assertEquals(List.of("1:1", "1:2"), labels(n[0].getChild()));
        assertSame(n[1], n[3].getParent());
        assertEquals("1:10", ((Classe) n[3]).getClassid());
        assertEquals(3, n[3].getNivel());
        // The root's class list holds every class below it, sub-class included, in connect order;
        // the three edges are root to each class and 1:1 to the sub-class.
        assertEquals(List.of(n[1], n[2], n[3]), ((ClassFul) n[0]).getClasses());
        assertEquals(3, scene.getEdges().size());

        Objeto s2 = t.adicionar("class_sub.png", null, new Point(250, 300));
        t.conectar(n[1], s2);
        // A second sub-class under 1:1 takes the next number, 1:11.
        assertEquals("1:11", s2.getLabelWidget().getLabel());
        Objeto sfq = t.adicionar("qdisc_sub.png", "sfq", new Point(150, 450));
        t.conectar(n[3], sfq);
        // A qdisc under class 1:10 gets handle 10: at level 4, one below the class, and the class
        // records it as its qdisc.
        assertEquals("10:", ((Qdisc) sfq).getHandle());
        assertEquals(4, sfq.getNivel());
        assertSame(sfq, ((Classe) n[3]).getQdisc());

        Objeto raiz2 = t.adicionar("qdisc.png", "htb", new Point(700, 20));
        // A second root is 2:, and the qdiscs under it are 20: and 21: in connect order.
        assertEquals("2:", raiz2.getLabelWidget().getLabel());
        Objeto a = t.adicionar("qdisc_sub.png", "pfifo", new Point(650, 150));
        Objeto b = t.adicionar("qdisc_sub.png", "tbf", new Point(800, 150));
        t.conectar(raiz2, a);
        t.conectar(raiz2, b);
        assertEquals("20:", a.getLabelWidget().getLabel());
        assertEquals("21:", b.getLabelWidget().getLabel());

        // Level 7: a class under a level-6 qdisc takes its handle without the colon, plus "0:".
        t.conectar(s2, t.peloMenu(new Point(250, 450), "Add Qdisc Sub", "prio"));
        Objeto htb = t.adicionar("qdisc_sub.png", "htb", new Point(250, 600));
        t.conectar(t.no("11:1"), htb);
        Objeto c = t.adicionar("class.png", null, new Point(250, 750));
        t.conectar(htb, c);
        assertEquals("111:", ((Qdisc) htb).getHandle());
        assertEquals("1110:", ((Classe) c).getClassid());
        // The edge exists, so a connection into level 7 is allowed; conexoesRecusadas shows a node
        // at level 7 refusing children.
        assertNotNull(scene.getEdge(htb, c));
    }

    @Test
    public void conexoesRecusadas() throws Exception {
        Objeto[] n = arvore();
        // Messages in the order of pares: a class to its own qdisc, a repeated connection, a class
        // under the classless sfq, and a child under a node at level 7.
        String[] esperado = {
            "Não é possível criar esta conexão!",
            "Já existe esta conexão!",
            "Uma Qdisc do tipo ClassLess não pode conter Classe.",
            "Você atingiu o número máximo de níveis!"};
        Objeto sfq = t.adicionar("qdisc.png", "sfq", new Point(700, 20));
        Objeto c = t.adicionar("class.png", null, new Point(700, 150));
        Objeto[][] pares = {{n[1], n[0]}, {n[0], n[1]}, {sfq, c}, {n[3], c}};
        // Setting the sub-class to level 7 makes connecting below it hit the level limit.
        n[3].setNivel(7);
        for (int i = 0; i < pares.length; i++) {
            // A fresh responder each round, because each refusal shows its own Erro dialog.
            Future<String> erro = responder("Erro", ok());
            t.conectar(pares[i][0], pares[i][1]);
            assertEquals(esperado[i], esperar(erro));
        }
        // No refusal left an edge or a child behind; only the three edges from arvore remain.
        assertEquals(3, scene.getEdges().size());
        assertTrue(sfq.getChild().isEmpty());
        assertTrue(n[3].getChild().isEmpty());
        // isCreateConnection answers without dialogs: no from the root to the sub-class, no from
        // sfq to the root, and yes from the root to the loose class c.
        assertFalse(scene.isCreateConnection(n[0], n[3]));
        assertFalse(scene.isCreateConnection(sfq, n[0]));
        assertTrue(scene.isCreateConnection(n[0], c));

        // A class holds one qdisc: "no" leaves the new one loose, "yes" gives it the class's handle.
        Objeto velha = t.adicionar("qdisc_sub.png", "sfq", new Point(450, 300));
        Objeto nova = t.adicionar("qdisc_sub.png", "htb", new Point(600, 300));
        t.conectar(n[2], velha);
        // A second qdisc under class 1:2 asks Aviso. No keeps the old one, and the new one stays
        // unconnected at level 0.
        Future<String> nao = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
        t.conectar(n[2], nova);
        assertEquals("Já existe uma Qdisc associada a esta Classe\nDeseja substituir?", esperar(nao));
        assertEquals(List.of(velha), n[2].getChild());
        assertNull(nova.getParent());
        assertEquals(0, nova.getNivel());
        @SuppressWarnings("unchecked")
        Future<String>[] apaga = new Future[1];
        // Yes leads to a second Aviso about deleting the old qdisc 12:. This responder queues that
        // one before answering, so it is already polling when the second dialog appears.
        Future<String> sim = responder("Aviso", d -> {
            apaga[0] = responder("Aviso", opcao(JOptionPane.YES_OPTION, null));
            opcao(JOptionPane.YES_OPTION, null).accept(d);
        });
        t.conectar(n[2], nova);
        esperar(sim);
        assertEquals("Deseja deletar o obeto 12: e o(s) 0 componente(s) abaixo dele?", esperar(apaga[0]));
        // The new qdisc takes over the handle 12: and becomes the class's only child.
        assertEquals("12:", ((Qdisc) nova).getHandle());
        assertSame(nova, ((Classe) n[2]).getQdisc());
        assertEquals(List.of(nova), n[2].getChild());
    }

    @Test
    public void moveAPontaDaConexaoERotulaDeNovo() throws Exception {
        Objeto[] n = arvore();
        // The edge id is kept so the same edge can be shown to have a new source.
        String aresta = scene.getEdge(n[1], n[3]);
        // Moving the source from 1:1 to 1:2 carries the sub-class over: it becomes 1:20, and 1:1
        // is left with no children.
        mover(n[1], n[3], n[2], true);
        assertSame(scene.findObject(n[2]), scene.getEdgeSource(aresta));
        assertSame(n[2], n[3].getParent());
        assertEquals(List.of(n[3]), n[2].getChild());
        assertTrue(n[1].getChild().isEmpty());
        assertEquals("1:20", ((Classe) n[3]).getClassid());

        // Onto a class that has a qdisc, "no" leaves the moved qdisc where it was.
        Objeto a = t.adicionar("qdisc_sub.png", "sfq", new Point(100, 450));
        Objeto b = t.adicionar("qdisc_sub.png", "pfifo", new Point(300, 450));
        t.conectar(n[1], a);
        t.conectar(n[3], b);
        String deB = scene.getEdge(n[3], b);
        // 1:1 already holds qdisc a, so moving b's edge there asks Aviso. No keeps b under 1:20
        // with handle 20: at level 4, and 1:1 keeps only a.
        Future<String> nao = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
        mover(n[3], b, n[1], true);
        esperar(nao);
        assertSame(scene.findObject(n[3]), scene.getEdgeSource(deB));
        assertSame(n[3], b.getParent());
        assertEquals("20:", ((Qdisc) b).getHandle());
        assertEquals(4, b.getNivel());
        assertEquals(List.of(a), n[1].getChild());

        // A class moved to another root qdisc leaves the first one's class list.
        Objeto raiz2 = t.adicionar("qdisc.png", "htb", new Point(700, 20));
        // Moving the source to raiz2 renumbers class 1:2 as 2:1 and moves it from one root's class
        // list to the other's.
        mover(n[0], n[2], raiz2, true);
        assertFalse(((ClassFul) n[0]).getClasses().contains(n[2]));
        assertTrue(((ClassFul) raiz2).getClasses().contains(n[2]));
        assertEquals("2:1", ((Classe) n[2]).getClassid());
    }

    @Test
    public void moveAPontaDeDestino() throws Exception {
        Objeto[] n = arvore();
        // From a class's qdisc onto another qdisc: the class keeps the new one, under its handle.
        Objeto a = t.adicionar("qdisc_sub.png", "htb", new Point(100, 300));
        Objeto b = t.adicionar("qdisc_sub.png", "prio", new Point(300, 300));
        t.conectar(n[2], a);
        // Answering no still leaves b as the class's qdisc, with 12: as both handle and label,
        // while a's handle is cleared to empty.
        Future<String> nao = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
        mover(n[2], a, b, false);
        esperar(nao);
        assertSame(b, ((Classe) n[2]).getQdisc());
        assertEquals("12:", ((Qdisc) b).getHandle());
        assertEquals("12:", b.getLabelWidget().getLabel());
        assertEquals("", ((Qdisc) a).getHandle());

        // From a qdisc onto a class: the class joins the root qdisc's classes.
        Objeto sfq = t.adicionar("qdisc_sub.png", "sfq", new Point(700, 150));
        Objeto c = t.adicionar("class.png", null, new Point(700, 300));
        t.conectar(n[0], sfq);
        // Retargeting the root's edge from sfq to the loose class c makes c a child and a class of
        // the root, and sfq drops to level 0.
        Future<String> nao2 = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
        mover(n[0], sfq, c, false);
        esperar(nao2);
        assertSame(n[0], c.getParent());
        assertTrue(((ClassFul) n[0]).getClasses().contains(c));
        assertEquals(0, sfq.getNivel());
    }

    @Test
    public void propriedadesDasQdiscs() throws Exception {
        Objeto[] n = arvore();
        Objeto pfifo = t.adicionar("qdisc_sub.png", "pfifo", new Point(150, 450));
        Objeto sfq = t.adicionar("qdisc_sub.png", "sfq", new Point(450, 300));
        Objeto tbf = t.adicionar("qdisc_sub.png", "tbf", new Point(700, 150));
        t.conectar(n[3], pfifo);
        t.conectar(n[2], sfq);
        t.conectar(n[0], tbf);
        // Each row holds the node, then field name and text pairs typed before Salvar.
        Object[][] campos = {
            {n[0], "jTFdefault", "1:2"},
            {pfifo, "jTFlimit", "10"},
            {sfq, "jTFquantum", "1500", "jTFpertub", "10"},
            {tbf, "jTFrate", "100", "jTFburst", "10", "jTFlatency", "70", "jTFpeakrate", "1000", "jTFmtu", "1500"}};
        for (Object[] c : campos) {
            Objeto o = (Objeto) c[0];
            // c and o are captured per row, so each responder types its own row's fields.
            Future<String> f = responder("Configurações", d -> {
                for (int i = 1; i < c.length; i += 2)
                    ((JTextField) campo(o, (String) c[i])).setText((String) c[i + 1]);
                clicar("Salvar").accept(d);
            });
            t.popup(t.centro(o), "Propriedades");
            esperar(f);
        }
        // Default 1:2 resolves to class n[2], and the root command carries only its minor part,
        // default 2.
        assertSame(n[2], ((ClassFul) n[0]).getCdefault());
        // Rates come out with kbit and latency with ms, and sfq writes perturb before quantum
        // whatever the typing order; tbf's parent is the root handle 1:.
        assertEquals("tc qdisc add dev eth0 root handle 1: htb default 2", n[0].geraComandosTC());
        assertEquals("tc qdisc add dev eth0 parent 1:10 handle 10: pfifo limit 10", pfifo.geraComandosTC());
        assertEquals("tc qdisc add dev eth0 parent 1:2 handle 12: sfq perturb 10 quantum 1500", sfq.geraComandosTC());
        assertEquals("tc qdisc add dev eth0 parent 1: handle 11: tbf rate 100kbit burst 10 latency 70ms peakrate 1000kbit mtu 1500",
                tbf.geraComandosTC());
        ((ClassLess) tbf).setRate(0);
        ((ClassLess) tbf).setBurst(0);
        ((ClassLess) tbf).setLatency(0);
        ((ClassLess) tbf).setPeakrate(0);
        ((ClassLess) tbf).setMtu(0);
        // With every tbf value at zero no options follow the kind, so the command ends at tbf.
        assertTrue(tbf.geraComandosTC().endsWith(" tbf"));

        // A default that names no class shows Erro and keeps the previous default, n[2].
        Future<String> erro = responder("Erro", ok());
        Future<String> f = responder("Configurações", d -> {
            ((JTextField) campo(n[0], "jTFdefault")).setText("9:9");
            clicar("Salvar").accept(d);
        });
        t.popup(t.centro(n[0]), "Propriedades");
        esperar(f);
        assertEquals("Não foi encontrado a classe 9:9.", esperar(erro));
        assertSame(n[2], ((ClassFul) n[0]).getCdefault());

        // A qdisc handle names no class either.
        Future<String> qdisc = responder("Erro", ok());
        // The propriedades helper is used so the dialog is disposed whatever Salvar did.
        propriedades(n[0], "jTFdefault", "1:");
        assertEquals("Não foi encontrado a classe 1:.", esperar(qdisc));
        assertSame(n[2], ((ClassFul) n[0]).getCdefault());
    }

    @Test
    public void propriedadesDaClasseEATaxaDisponivel() throws Exception {
        Objeto[] n = arvore();
        Objeto s2 = t.adicionar("class_sub.png", null, new Point(300, 300));
        t.conectar(n[1], s2);
        JTextField rate = campo(n[1], "jTFrate");
        Future<String> f = responder("Configurações", d -> {
            // The field rejects non-digit text, so after 1a it reads empty.
            rate.setText("1a");
            assertEquals("", rate.getText());
            rate.setText("1000");
            ((JTextField) campo(n[1], "jTFceil")).setText("1500");
            clicar("Salvar").accept(d);
        });
        t.popup(t.centro(n[1]), "Propriedades");
        esperar(f);
        assertEquals("tc class add dev eth0 parent 1: classid 1:1 htb rate 1000kbit ceil 1500kbit", n[1].geraComandosTC());

        ((Classe) s2).setRate(300);
        // 1:1 has rate 1000 and sub-class 1:11 has 300, so 1000 − 300 = 700 is left for 1:10.
        assertEquals(700, scene.calcRateDisp((Classe) n[1], (Classe) n[3]));
        Future<String> sub = responder("Configurações", d -> {
            ((JTextField) campo(n[3], "jTFrate")).setText("700");
            ((JTextField) campo(n[3], "jTFburst")).setText("15");
            ((JTextField) campo(n[3], "jTFcburst")).setText("20");
            ((JTextField) campo(n[3], "jTFprio")).setText("1");
            clicar("Salvar").accept(d);
        });
        t.popup(t.centro(n[3]), "Propriedades");
        esperar(sub);
        assertEquals("tc class add dev eth0 parent 1:1 classid 1:10 htb rate 700kbit burst 15 cburst 20 prio 1", n[3].geraComandosTC());

        Future<String> erro = responder("Erro", ok());
        // 301 for 1:11 would make 700 + 301 = 1001, over 1000, so it is refused, the message
        // reports 1000 − 700 = 300 available, and the rate stays 300.
        Future<String> acima = responder("Configurações", d -> {
            ((JTextField) campo(s2, "jTFrate")).setText("301");
            clicar("Salvar").accept(d);
        });
        t.popup(t.centro(s2), "Propriedades");
        esperar(acima);
        assertEquals("A soma das taxas ultrapassou a taixa disponível da classe pai 1:1.\nValor de Rate disponível: 300", esperar(erro));
        assertEquals(300, ((Classe) s2).getRate());

        // A parent that matches nothing, or a qdisc that may not hold a sub-class, keeps the link.
        propriedades(n[3], "jTFparent", "7:7");
        Future<String> recusa = responder("Erro", ok());
        // Parent 1: is the root qdisc, which may not hold a sub-class, so Erro is shown and the
        // link is kept, yet the rate 600 typed alongside is saved.
        propriedades(n[3], "jTFparent", "1:", "jTFrate", "600");
        assertEquals("Não é possível criar esta conexão!", esperar(recusa));
        assertSame(n[1], n[3].getParent());
        assertNotNull(scene.getEdge(n[1], n[3]));
        assertEquals(600, ((Classe) n[3]).getRate());
        assertTrue(n[3].geraComandosTC().startsWith("tc class add dev eth0 parent 1:1 classid 1:10 htb rate 600kbit"));
    }

    @Test
    public void deletaPerguntandoPelaSubarvore() throws Exception {
        Objeto[] n = arvore();
        @SuppressWarnings("unchecked")
        Future<String>[] abaixo = new Future[1];
        // Deleting 1:1 first asks about its subtree. The nested responder answers no to the second
        // Aviso, which asks about the sub-class cut loose.
        Future<String> nao = responder("Aviso", d -> {
            abaixo[0] = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
            opcao(JOptionPane.NO_OPTION, null).accept(d);
        });
        edt(() -> {
            scene.setSelectedObjects(Collections.singleton(scene.findObject(n[1])));
            t.menu("Deletar").doClick();
        });
        assertEquals("Existem 1 componente(s) abaixo do objeto 1:1\nDeseja detelar todo(s)?", esperar(nao));
        // The cut connection below asks again, for the detached sub-class.
        assertEquals("Deseja deletar o obeto  e o(s) 0 componente(s) abaixo dele?", esperar(abaixo[0]));
        // Only 1:1 goes: the sub-class stays loose at level 0 with an empty label, 1:2 is
        // renumbered 1:1, and one edge, from the root, remains.
        assertNull(scene.findObject(n[1]));
        assertEquals(0, n[3].getNivel());
        assertEquals("", n[3].getLabelWidget().getLabel());
        assertEquals("1:1", ((Classe) n[2]).getClassid());
        assertEquals(1, scene.getEdges().size());

        String aresta = scene.getEdge(n[0], n[2]);
        // The midpoint between the two centres is expected to fall on the edge, so the right-click
        // opens the edge's popup; yes deletes the edge and the class it led to.
        Point meio = new Point((t.centro(n[0]).x + t.centro(n[2]).x) / 2, (t.centro(n[0]).y + t.centro(n[2]).y) / 2);
        Future<String> sim = responder("Aviso", opcao(JOptionPane.YES_OPTION, null));
        t.popup(meio, "Deletar");
        assertEquals("Deseja deletar o obeto 1:1 e o(s) 0 componente(s) abaixo dele?", esperar(sim));
        assertFalse(scene.getEdges().contains(aresta));
        assertNull(scene.findObject(n[2]));
        assertTrue(n[0].getChild().isEmpty());
        assertEquals(2, scene.getNodes().size());

        Objeto a = t.adicionar("class.png", null, new Point(150, 150));
        Objeto s = t.adicionar("class_sub.png", null, new Point(150, 300));
        t.conectar(n[0], a);
        t.conectar(a, s);
        Future<String> todos = responder("Aviso", opcao(JOptionPane.YES_OPTION, null));
        edt(() -> {
            scene.setSelectedObjects(Collections.singleton(scene.findObject(a)));
            // Called directly with false. One Aviso answered yes removes a together with s, which
            // leaves two nodes.
            scene.deleteSelectedNodes(false);
        });
        esperar(todos);
        assertNull(scene.findObject(s));
        assertEquals(2, scene.getNodes().size());

        // A prio qdisc takes its bands along, even when what hangs below them stays.
        Objeto c = t.adicionar("class.png", null, new Point(150, 150));
        t.conectar(n[0], c);
        // c is 1:1 again, so the prio under it is expected as 11:, and the sfq hangs under its
        // band 11:1.
        Objeto prio = t.peloMenu(new Point(450, 300), "Add Qdisc Sub", "prio");
        t.conectar(c, prio);
        Objeto sfq = t.adicionar("qdisc_sub.png", "sfq", new Point(150, 600));
        t.conectar(t.no("11:1"), sfq);
        // Both Aviso dialogs are answered no. The prio and its three bands go, while the sfq below
        // a band stays, as do the root, the loose sub-class and c.
        Future<String> fica = responder("Aviso", d -> {
            abaixo[0] = responder("Aviso", opcao(JOptionPane.NO_OPTION, null));
            opcao(JOptionPane.NO_OPTION, null).accept(d);
        });
        edt(() -> {
            scene.setSelectedObjects(Collections.singleton(scene.findObject(prio)));
            t.menu("Deletar").doClick();
        });
        esperar(fica);
        esperar(abaixo[0]);
        assertEquals(Set.of(n[0], n[3], c, sfq), objetos());
    }

    /**
     * Collected into a set so the final check ignores order.
     */
    private Set<Objeto> objetos() {
        Set<Objeto> r = new HashSet<>();
        for (ObjetoNode on : scene.getNodes())
            r.add((Objeto) scene.findWidget(on));
        return r;
    }

    @Test
    public void notas() throws Exception {
        // The note is placed at the clicked scene point, 300,300.
        t.popup(new Point(300, 300), "Add Nota");
        ComponentWidget nota = scene.getNotas().get(0);
        ((JTextArea) nota.getComponent()).setText("link principal");
        assertEquals(new Point(300, 300), nota.getPreferredLocation());
        edt(() -> {
            scene.validate();
            Point p = scene.convertSceneToView(new Point(305, 305));
            // Press at scene 305,305, then drag and release 100 view pixels right and 50 down. At
            // the fresh scene's zoom of 1.0 the note moves by 100,50 to 400,350.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
                int x = id == MouseEvent.MOUSE_PRESSED ? p.x : p.x + 100;
                scene.getView().dispatchEvent(new MouseEvent(scene.getView(), id, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, x, p.y + (x - p.x) / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(new Point(400, 350), nota.getPreferredLocation());
        // A right-click inside the moved note and Deletar removes it from the note list and from
        // the main layer.
        t.popup(new Point(405, 355), "Deletar");
        assertTrue(scene.getNotas().isEmpty());
        assertFalse(scene.getMainLayer().getChildren().contains(nota));
    }
}
