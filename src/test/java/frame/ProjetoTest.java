/*
 * Builds trees of qdiscs and classes in a Tela window and checks the generated shell script line
 * by line. It saves with Salvar and Salvar como, reopens both files, and compares a sorted
 * snapshot and the script with those of the original scene. It also checks that files which are
 * not projects are reported as corrupt and leave the scene empty. retrato and porNivel reduce
 * scene state and script output to lists whose order does not depend on the order nodes are
 * returned. A temporary folder per test holds every file.
 */
package frame;

import static frame.Tela.*;
import static org.junit.Assert.*;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Filter;
import elements.Objeto;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.visual.widget.ComponentWidget;

/**
 * Project files (save, save as, open) and the shell script.
 */
public class ProjetoTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private Tela t;

    @Before
    public void abrir() throws Exception {
        t = new Tela();
    }

    @After
    public void fechar() throws Exception {
        t.fechar();
    }


    /**
     * Labels are kept in list order and joined by List.toString, for example "[1:1, 1:2]".
     */
    private static String rotulos(List<? extends Objeto> l) {
        List<String> r = new ArrayList<>();
        for (Objeto o : l)
            r.add(o.getLabelWidget().getLabel());
        return r.toString();
    }

    /** Everything a project holds, as sorted text. */
    private List<String> retrato() throws Exception {
        VisualScene s = t.scene;
        t.parado();
        List<String> r = new ArrayList<>();
        for (ObjetoNode on : s.getNodes()) {
            Objeto o = (Objeto) s.findWidget(on);
            // Each line combines image, label, level, location, parent, children and the node's
            // own tc command, so losing any field or link on reload changes the snapshot.
            String linha = o.getImagemNome() + " " + o.getLabelWidget().getLabel() + " n" + o.getNivel() + " " + o.getPreferredLocation()
                    + " pai " + o.getParentString() + " filhos " + rotulos(o.getChild()) + " | " + o.geraComandosTC();
            if (o instanceof ClassFul)
                linha += " classes " + rotulos(((ClassFul) o).getClasses());
            if (o instanceof Classe)
                linha += " qdisc " + (((Classe) o).getQdisc() == null ? "-" : ((Classe) o).getQdisc().getHandle()) + " " + ((Classe) o).getNomClass();
            r.add(linha);
        }
        for (String e : s.getEdges())
            r.add("edge " + e + " " + ((Objeto) s.findWidget(s.getEdgeSource(e))).getLabelWidget().getLabel() + " -> "
                    + ((Objeto) s.findWidget(s.getEdgeTarget(e))).getLabelWidget().getLabel());
        for (Filter f : s.getFiltros())
            r.add(f.geraComandosTC());
        for (ComponentWidget n : s.getNotas())
            r.add("nota " + ((JTextArea) n.getComponent()).getText() + " " + n.getPreferredLocation() + " " + n.getBounds().getSize());
        // Project name, interface and both ID counters are included so the restored counters are
        // checked as well.
        r.add(s.getProjeto() + " " + s.getIface() + " " + s.getNodeIDcounter() + " " + s.getEdgeIDcounter());
        // Sorting lets the comparison ignore the order in which nodes, edges, filters and notes
        // are returned.
        Collections.sort(r);
        return r;
    }

    /** The script as Gerar shell script writes it, less the line with the date. */
    private List<String> script(String nome) throws Exception {
        // The chooser gets the name without an extension, and the file read is nome plus ".sh".
        File sh = new File(pasta.getRoot(), nome + ".sh");
        Future<String> f = responder("Gerar shell script", arquivo(new File(pasta.getRoot(), nome)));
        edt(() -> t.menu("Gerar shell script").doClick());
        esperar(f);
        List<String> linhas = new ArrayList<>(Files.readAllLines(sh.toPath()));
        // Index 3 is the fourth line; it is removed only after its prefix is checked, so the
        // remaining lines compare exactly between runs.
        assertTrue(linhas.remove(3).startsWith("# em "));
        return linhas;
    }

    /** Within a level the script follows the scene's own node order, so each block is sorted. */
    private static List<String> porNivel(List<String> linhas) {
        // Each run of lines ending at a blank line or at the last line is sorted in place. "b",
        // "a", "", "d", "c" becomes "", "a", "b", "c", "d", so the blank line moves to the start
        // of its block on both sides of a comparison.
        List<String> r = new ArrayList<>();
        int inicio = 0;
        for (String l : linhas) {
            r.add(l);
            if (l.isEmpty() || r.size() == linhas.size()) {
                Collections.sort(r.subList(inicio, r.size()));
                inicio = r.size();
            }
        }
        return r;
    }

    private void abrirProjeto(File f) throws Exception {
        Future<String> abre = responder("Abrir projeto", arquivo(f));
        edt(() -> t.menu("Abrir projeto").doClick());
        esperar(abre);
    }

    @Test
    public void geraOShellScriptNivelPorNivel() throws Exception {
        Objeto raiz = t.adicionar("qdisc.png", "htb", new Point(300, 20));
        Classe a = (Classe) t.adicionar("class.png", null, new Point(300, 150));
        Classe s = (Classe) t.adicionar("class_sub.png", null, new Point(300, 300));
        t.adicionar("qdisc_sub.png", "sfq", new Point(600, 20));
        t.conectar(raiz, a);
        t.conectar(a, s);
        // The prio qdisc, added through the popup and hung under s, forms the fourth level of the
        // script.
        t.conectar(s, t.peloMenu(new Point(300, 450), "Add Qdisc Sub", "prio"));
        ((ClassFul) raiz).setCdefault(s);
        // s's classid is 1:10, so making it the root's default writes "default 10". The class a,
        // with no rates set, gets only "htb".
        s.setRate(300);
        s.setCeil(400);
        s.setBurst(15);
        s.setCburst(20);
        s.setPrio(1);
        t.frame.addFilter("TCP", "22", "", "", "", "10:1");
        assertEquals(List.of(
                "#!/bin/bash",
                "",
                "# Shell script gerado a partir do arquivo de configuração teste",
                "# atraves do software VisualTC.",
                "",
                "# Deletando a qdisc root existente",
                "tc qdisc del dev eth0 root 2>/dev/null",
                "",
                "# 1o nivel da hierarquia",
                "tc qdisc add dev eth0 root handle 1: htb default 10",
                "",
                "# 2o nivel da hierarquia",
                "tc class add dev eth0 parent 1: classid 1:1 htb",
                "",
                "# 3o nivel da hierarquia",
                "tc class add dev eth0 parent 1:1 classid 1:10 htb rate 300kbit ceil 400kbit burst 15 cburst 20 prio 1",
                "",
                "# 4o nivel da hierarquia",
                "tc qdisc add dev eth0 parent 1:10 handle 10: prio",
                "",
                "# Filtros",
                "iptables -t mangle -A POSTROUTING -o eth0 -p tcp --dport 22 -j CLASSIFY --set-class 10:1"), script("rede"));
    }

    @Test
    public void salvaESalvaComoEAbreOProjetoInteiro() throws Exception {
        Objeto raiz = t.adicionar("qdisc.png", "htb", new Point(300, 20));
        Classe a = (Classe) t.adicionar("class.png", null, new Point(150, 150));
        Classe b = (Classe) t.adicionar("class.png", null, new Point(450, 150));
        Classe s = (Classe) t.adicionar("class_sub.png", null, new Point(100, 300));
        Classe s2 = (Classe) t.adicionar("class_sub.png", null, new Point(250, 300));
        ClassLess sfq = (ClassLess) t.adicionar("qdisc_sub.png", "sfq", new Point(100, 450));
        ClassLess pfifo = (ClassLess) t.adicionar("qdisc_sub.png", "pfifo", new Point(250, 450));
        ClassLess tbf = (ClassLess) t.adicionar("qdisc_sub.png", "tbf", new Point(700, 150));
        t.conectar(raiz, a);
        t.conectar(raiz, b);
        t.conectar(raiz, tbf);
        t.conectar(a, s);
        t.conectar(a, s2);
        t.conectar(s, sfq);
        t.conectar(s2, pfifo);
        t.conectar(b, t.peloMenu(new Point(450, 300), "Add Qdisc Sub", "prio"));
        ((ClassFul) raiz).setCdefault(s);
        a.setRate(1000);
        a.setCeil(1500);
        s.setRate(300);
        s.setBurst(15);
        s.setCburst(20);
        s.setPrio(1);
        sfq.setQuantum(1500);
        sfq.setPertub(10);
        pfifo.setLimit(10);
        tbf.setRate(100);
        tbf.setBurst(10);
        tbf.setLatency(70);
        tbf.setPeakrate(1000);
        tbf.setMtu(1500);
        // One filter goes to a class id and one to the sfq's handle read at run time, so both
        // kinds of destination must survive the reload.
        t.frame.addFilter("TCP", "80,443", "203.0.113.64/26", "", "", "1:10");
        t.frame.addFilter("UDP", "", "", "53", "198.51.100.7", sfq.getHandle());
        edt(() -> t.scene.createNote("link principal", new Point(600, 400), new Dimension(120, 60)));
        List<String> antes = retrato();
        // With the file already set, Salvar is clicked without arming a dialog answer.
        t.scene.setArquivo(new File(pasta.getRoot(), "rede.xml"));
        edt(() -> t.menu("Salvar").doClick());
        // The block-sorted script of the original scene is the reference for both reopened files.
        List<String> sh = porNivel(script("antes"));
        Future<String> como = responder("Salvar projeto como", arquivo(new File(pasta.getRoot(), "copia")));
        edt(() -> t.menu("Salvar como").doClick());
        esperar(como);

        // Both files must give the same snapshot, the same script and two filter rows.
        for (String nome : new String[]{"rede.xml", "copia.xml"}) {
            abrirProjeto(new File(pasta.getRoot(), nome));
            assertEquals(antes, retrato());
            assertEquals(sh, porNivel(script("depois")));
            assertEquals(2, ((JTable) campo(t.frame, "jTfilters")).getRowCount());
        }
        assertEquals(12, t.scene.getNodes().size());
        // The root's default still points at the class labelled 1:10 after the reload.
        assertSame(t.no("1:10"), ((ClassFul) t.no("1:")).getCdefault());

        // The reopened drawing is worked on as before.
        Objeto c = t.peloMenu(new Point(800, 300), "Add Class Raiz", null);
        t.conectar(t.no("1:"), c);
        assertEquals("1:4", c.getLabelWidget().getLabel());
        // Adding c brings the count to 13, and pasting its copy brings it to 14.
        t.popup(t.centro(c), "Copiar");
        t.popup(new Point(900, 450), "Colar");
        assertEquals(14, t.scene.getNodes().size());
        // Deleting 1:1 asks a yes or no question in an Aviso dialog. Answering yes removes it with
        // its subtree, leaving 9 nodes, and c is renumbered from 1:4 to 1:3.
        Future<String> sim = responder("Aviso", opcao(JOptionPane.YES_OPTION, null));
        edt(() -> {
            t.scene.setSelectedObjects(Collections.singleton(t.scene.findObject(t.no("1:1"))));
            t.scene.deleteSelectedNodes(false);
        });
        esperar(sim);
        assertEquals(9, t.scene.getNodes().size());
        assertEquals("1:3", ((Classe) c).getClassid());
    }

    @Test
    public void arquivoQueNaoEProjeto() throws Exception {
        t.adicionar("qdisc.png", "htb", new Point(300, 20));
        t.frame.addFilter("TCP", "22", "", "", "", "1:");
        // One content is not XML at all; the other is XML whose root is not a project.
        String[] conteudos = {"isto não é um projeto", "<outro/>"};
        for (int i = 0; i < conteudos.length; i++) {
            File f = pasta.newFile("x" + i + ".xml");
            Files.writeString(f.toPath(), conteudos[i]);
            Future<String> erro = responder("Erro", ok());
            abrirProjeto(f);
            assertEquals("Arquivo x" + i + ".xml está corrompido!", esperar(erro));
            // The scene had a node and a filter before each open, so these checks show it is
            // cleared even when the file then fails to load.
            assertTrue(t.scene.getNodes().isEmpty());
            assertTrue(t.scene.getFiltros().isEmpty());
            assertEquals(0, ((JTable) campo(t.frame, "jTfilters")).getRowCount());
        }
    }
}
