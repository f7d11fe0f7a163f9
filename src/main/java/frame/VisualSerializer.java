/*
 * Saves a VisualScene as an XML document and rebuilds a cleared scene from one. serialize first
 * lists the node widgets in the scene's node order. It then writes a node element per widget, an
 * edge per connection, a filtro per filter and a nota per note, replacing each object reference by
 * its index in that list. deserialize reads the nodes in file order so the same indexes hold,
 * creates them all, then resolves the links in a second pass. Last it adds edges, filters, notes,
 * the project name, interface and ID counters. Integer arrays travel as space-separated text
 * through juntar and separar.
 */
package frame;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Filter;
import elements.Objeto;
import elements.Qdisc;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.netbeans.api.visual.widget.ComponentWidget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a project to an XML file and reads it back into a scene. Nodes are written in the
 * scene's order and the links between them (edges, parent, children, a ClassFul's classes, a
 * Classe's qdisc) name nodes by that position.
 */
public class VisualSerializer {

    public static void serialize(VisualScene scene, File file) throws Exception {
        // Validating first brings widget locations up to date before getLocation is read for each
        // node.
        scene.validate();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element projeto = doc.createElement("projeto");
        doc.appendChild(projeto);
        setTexto(projeto, "nome", scene.getProjeto());
        setTexto(projeto, "iface", scene.getIface());
        // Both counters are saved as they stand so deserialize can hand them back to
        // setNodeIDcounter and setEdgeIDcounter.
        projeto.setAttribute("nodeID", "" + scene.getNodeIDcounter());
        projeto.setAttribute("edgeID", "" + scene.getEdgeIDcounter());

        // The whole list is built before any node is written because a node may refer to a later
        // one. For example, with the root first and a class second, the class's parent is written
        // as "0" and the root's child list as "1".
        ArrayList<Objeto> objetos = new ArrayList<>();
        for (ObjetoNode on : scene.getNodes())
            objetos.add((Objeto) scene.findWidget(on));
        for (ObjetoNode on : scene.getNodes()) {
            Objeto o = (Objeto) scene.findWidget(on);
            Element e = doc.createElement("node");
            e.setAttribute("tipo", o.getClass().getSimpleName());
            e.setAttribute("imagem", o.getImagemNome());
            setTexto(e, "edge", on.getEdge());
            e.setAttribute("x", "" + o.getLocation().x);
            e.setAttribute("y", "" + o.getLocation().y);
            e.setAttribute("nivel", "" + o.getNivel());
            setTexto(e, "label", o.getLabelWidget().getLabel());
            // indexOf gives -1 when there is no parent, and buscar turns -1 back into null on
            // reading.
            e.setAttribute("parent", "" + objetos.indexOf(o.getParent()));
            e.setAttribute("child", indices(objetos, o.getChild()));
            if (o instanceof Qdisc) {
                setTexto(e, "handle", ((Qdisc) o).getHandle());
                setTexto(e, "qdisc", ((Qdisc) o).getQdisc());
            }
            // At most one branch applies. A ClassFul gets its default and class indexes, a
            // ClassLess its eight numbers, and a Classe its id, name, six numbers and child qdisc
            // index.
            if (o instanceof ClassFul) {
                e.setAttribute("cdefault", ((ClassFul) o).getCdefaultString());
                e.setAttribute("classes", indices(objetos, ((ClassFul) o).getClasses()));
            } else if (o instanceof ClassLess) {
                ClassLess c = (ClassLess) o;
                // deserialize reads these back by position as v[0] to v[7], so the order here and
                // there must stay the same or every value shifts.
                int[] v = {c.getLimit(), c.getQuantum(), c.getPertub(), c.getRate(), c.getBurst(), c.getLatency(), c.getPeakrate(), c.getMtu()};
                e.setAttribute("valores", juntar(v));
            } else if (o instanceof Classe) {
                Classe c = (Classe) o;
                setTexto(e, "classid", c.getClassid());
                e.setAttribute("nomClass", c.getNomClass());
                int[] v = {c.getRate(), c.getCeil(), c.getBurst(), c.getCburst(), c.getPrio(), c.getBand()};
                e.setAttribute("valores", juntar(v));
                e.setAttribute("qdiscFilha", "" + objetos.indexOf(c.getQdisc()));
            }
            projeto.appendChild(e);
        }
        // Edges keep their own id, and their ends are node indexes from the same list as the
        // nodes.
        for (String s : scene.getEdges()) {
            Element e = doc.createElement("edge");
            e.setAttribute("id", s);
            e.setAttribute("source", "" + objetos.indexOf(scene.findWidget(scene.getEdgeSource(s))));
            e.setAttribute("target", "" + objetos.indexOf(scene.findWidget(scene.getEdgeTarget(s))));
            projeto.appendChild(e);
        }
        for (Filter f : scene.getFiltros()) {
            Element e = doc.createElement("filtro");
            setTexto(e, "proto", f.getProto());
            setTexto(e, "dport", f.getDport());
            setTexto(e, "dIP", f.getdIP());
            setTexto(e, "sport", f.getSport());
            setTexto(e, "sIP", f.getsIP());
            setTexto(e, "dest", f.getDestString());
            projeto.appendChild(e);
        }
        for (ComponentWidget nota : scene.getNotas()) {
            Element e = doc.createElement("nota");
            // The bounds take in the note's border, which createNote adds again.
            Rectangle r = nota.convertLocalToScene(nota.getBounds());
            Insets borda = nota.getBorder().getInsets();
            e.setAttribute("texto", ((JTextArea) nota.getComponent()).getText());
            e.setAttribute("x", "" + (r.x + borda.left));
            e.setAttribute("y", "" + (r.y + borda.top));
            // Width and height are the full bounds, border included, unlike the position, which is
            // moved inside the border.
            e.setAttribute("largura", "" + r.width);
            e.setAttribute("altura", "" + r.height);
            projeto.appendChild(e);
        }

        // An identity transformer writes the DOM to the file as indented XML.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(file));
    }

    /**
     * Rebuilds the project into a scene that load has already cleared. A file that is not XML,
     * or whose root is not a project, throws.
     */
    public static void deserialize(VisualScene scene, File file) throws Exception {
        // Text that is not XML throws while parsing, and well-formed XML with another root throws
        // here, so in both cases nothing is added to the scene.
        Element projeto = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        if (!"projeto".equals(projeto.getNodeName()))
            throw new IOException("O arquivo não é um projeto.");

        // getElementsByTagName returns elements in document order, so item i is the node written
        // at index i.
        NodeList nodes = projeto.getElementsByTagName("node");
        ArrayList<Objeto> objetos = new ArrayList<>();
        // As in pasteObjeto, novo false makes attachNodeWidget rebuild each node from its tipo.
        scene.setNovo(false);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            ObjetoNode on = new ObjetoNode(e.getAttribute("imagem"));
            on.setTipo(e.getAttribute("tipo"));
            on.setEdge(getTexto(e, "edge"));
            Objeto o = (Objeto) scene.addNode(on);
            String texto;
            // Each node is read as either a Qdisc or a Classe. The text drawn on its image is
            // "Qdisc\n" or "Classe\n" plus the upper-cased qdisc or class name, so an htb qdisc
            // shows "Qdisc\nHTB".
            if (o instanceof Qdisc) {
                ((Qdisc) o).setHandle(getTexto(e, "handle"));
                ((Qdisc) o).setQdisc(getTexto(e, "qdisc"));
                texto = "Qdisc\n" + ((Qdisc) o).getQdisc().toUpperCase();
            } else {
                Classe c = (Classe) o;
                c.setClassid(getTexto(e, "classid"));
                c.setNomClass(e.getAttribute("nomClass"));
                // Positions match what serialize writes: rate, ceil, burst, cburst, prio, band.
                int[] v = separar(e.getAttribute("valores"));
                c.setRate(v[0]);
                c.setCeil(v[1]);
                c.setBurst(v[2]);
                c.setCburst(v[3]);
                c.setPrio(v[4]);
                c.setBand(v[5]);
                texto = "Classe\n" + c.getNomClass().toUpperCase();
            }
            // The saved default is set here, and atualizaCdefault runs again in the second pass
            // once the classes are attached.
            if (o instanceof ClassFul) {
                ((ClassFul) o).setCdefault(e.getAttribute("cdefault"));
            } else if (o instanceof ClassLess) {
                ClassLess c = (ClassLess) o;
                int[] v = separar(e.getAttribute("valores"));
                c.setLimit(v[0]);
                c.setQuantum(v[1]);
                c.setPertub(v[2]);
                c.setRate(v[3]);
                c.setBurst(v[4]);
                c.setLatency(v[5]);
                c.setPeakrate(v[6]);
                c.setMtu(v[7]);
            }
            o.setImage(scene.insertTextImage(o.getImageWidget().getImage(), texto));
            // getAttribute returns an empty string for a missing attribute, which parseInt
            // rejects, so x, y and nivel must be present.
            o.setPreferredLocation(new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))));
            o.setNivel(Integer.parseInt(e.getAttribute("nivel")));
            o.setLabel(getTexto(e, "label"));
            objetos.add(o);
        }
        // The links are set once every node exists, since they may name a later node.
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Objeto o = objetos.get(i);
            // A saved "-1" gives a node with no parent.
            o.setParent(buscar(objetos, e.getAttribute("parent")));
            // separar gives an empty array for "", so a node without children adds none; "3 5"
            // adds nodes 3 and 5.
            for (int j : separar(e.getAttribute("child")))
                o.getChild().add(objetos.get(j));
            if (o instanceof ClassFul) {
                for (int j : separar(e.getAttribute("classes")))
                    ((ClassFul) o).addClasse((Classe) objetos.get(j));
                ((ClassFul) o).atualizaCdefault();
            } else if (o instanceof Classe) {
                ((Classe) o).setQdisc((Qdisc) buscar(objetos, e.getAttribute("qdiscFilha")));
            }
        }
        // Edges come after all nodes because setEdgeSource and setEdgeTarget need the ObjetoNode
        // that findObject maps from each widget.
        NodeList edges = projeto.getElementsByTagName("edge");
        for (int i = 0; i < edges.getLength(); i++) {
            Element e = (Element) edges.item(i);
            String id = e.getAttribute("id");
            scene.addEdge(id);
            scene.setEdgeSource(id, (ObjetoNode) scene.findObject(buscar(objetos, e.getAttribute("source"))));
            scene.setEdgeTarget(id, (ObjetoNode) scene.findObject(buscar(objetos, e.getAttribute("target"))));
        }
        NodeList filtros = projeto.getElementsByTagName("filtro");
        for (int i = 0; i < filtros.getLength(); i++) {
            Element e = (Element) filtros.item(i);
            // Filters are added again through the frame with their six saved fields; an absent
            // field arrives as null.
            scene.getFrame().addFilter(getTexto(e, "proto"), getTexto(e, "dport"), getTexto(e, "dIP"),
                    getTexto(e, "sport"), getTexto(e, "sIP"), getTexto(e, "dest"));
        }
        NodeList notas = projeto.getElementsByTagName("nota");
        for (int i = 0; i < notas.getLength(); i++) {
            Element e = (Element) notas.item(i);
            scene.createNote(e.getAttribute("texto"),
                    new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))),
                    new Dimension(Integer.parseInt(e.getAttribute("largura")), Integer.parseInt(e.getAttribute("altura"))));
        }
        // The counters are read last, so a file missing them throws only after its nodes, edges,
        // filters and notes are already in the scene.
        scene.setProjeto(getTexto(projeto, "nome"));
        scene.setIface(getTexto(projeto, "iface"));
        scene.setNodeIDcounter(Integer.parseInt(projeto.getAttribute("nodeID")));
        scene.setEdgeIDcounter(Integer.parseInt(projeto.getAttribute("edgeID")));
        scene.validate();
        scene.repaint();
    }

    // A null value is left out of the file, so it reads back as null.
    private static void setTexto(Element e, String nome, String valor) {
        if (valor != null)
            e.setAttribute(nome, valor);
    }

    /**
     * hasAttribute separates an absent value from an empty one: a saved "" comes back as "", and a
     * value setTexto skipped comes back as null.
     */
    private static String getTexto(Element e, String nome) {
        return e.hasAttribute(nome) ? e.getAttribute(nome) : null;
    }

    /**
     * Maps each element of lista to its position in objetos; classes at positions 2 and 4 give "2
     * 4", and an empty list gives "".
     */
    private static String indices(ArrayList<Objeto> objetos, ArrayList<? extends Objeto> lista) {
        int[] v = new int[lista.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = objetos.indexOf(lista.get(i));
        return juntar(v);
    }

    /**
     * Single spaces go between numbers only, with none at either end; {1, 0, 10} gives "1 0 10".
     */
    private static String juntar(int[] v) {
        String s = "";
        for (int i : v)
            s += (s.isEmpty() ? "" : " ") + i;
        return s;
    }

    /**
     * The empty case is needed because splitting "" gives one empty part that parseInt would
     * reject; "1 0 10" gives {1, 0, 10}.
     */
    private static int[] separar(String s) {
        if (s.isEmpty())
            return new int[0];
        String[] partes = s.split(" ");
        int[] v = new int[partes.length];
        for (int i = 0; i < v.length; i++)
            v[i] = Integer.parseInt(partes[i]);
        return v;
    }

    /**
     * Negative indexes give null, matching the -1 that indexOf writes for a missing reference.
     */
    private static Objeto buscar(ArrayList<Objeto> objetos, String indice) {
        int i = Integer.parseInt(indice);
        return i < 0 ? null : objetos.get(i);
    }
}
