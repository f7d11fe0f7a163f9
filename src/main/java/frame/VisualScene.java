/*
 * Hosts an editable graph of tc queueing objects. Each ObjetoNode gets an Objeto widget, which is
 * a ClassFul or ClassLess qdisc or a Classe, and each String edge gets a directed ConnectionWidget
 * from parent to child. The novo flag decides how attachNodeWidget builds a widget: with dialogs
 * and checks for a fresh object, or silently from the node's stored type, as pasteObjeto does.
 * Each object carries a level and a tc id, and deleting, relinking and pasting recompute them
 * through updateChildren, updateLabel, defineLabel and contNivel, which read the parent and child
 * links kept on the widgets. File actions share lastLocate and lastFile, so each chooser opens
 * where the previous one left off; projects go to XML through VisualSerializer, the view to PNG,
 * and the hierarchy plus filtros to a bash script of tc commands.
 */
package frame;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Filter;
import elements.Objeto;
import elements.Qdisc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.anchor.PointShape;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.router.RouterFactory;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;
import org.openide.ErrorManager;
import org.openide.util.ImageUtilities;

/**
 * Nodes are ObjetoNode values and edges are plain String ids; findWidget maps either one to its
 * widget and findObject maps a widget back to its node.
 */
public class VisualScene extends GraphScene<ObjetoNode, String> {

    /**
     * Image names that tell a root qdisc from a sub qdisc; attachNodeWidget, defineLabel and
     * isCreateConnection compare node image names against them.
     */
    private static final String QDISC_PATH = "qdisc.png";
    private static final String QDISC_SUB_PATH = "qdisc_sub.png";

    /**
     * The constructor stacks these layers so that objects and notes in mainLayer paint under the
     * connections, and the interaction layer, where connect and align feedback is drawn, paints on
     * top.
     */
    private LayerWidget mainLayer = new LayerWidget(this);
    private LayerWidget connectionLayer = new LayerWidget(this);
    private LayerWidget interractionLayer = new LayerWidget(this);
    private LayerWidget backgroundLayer = new LayerWidget(this);

    /**
     * Each action is built once in the constructor, and the same instance is added to every widget
     * that uses it.
     */
    private WidgetAction moveAction;
    private WidgetAction connectAction;
    private WidgetAction reconnectAction;
    private WidgetAction moveControlPointAction;
    private WidgetAction moveAlign;
    private WidgetAction resizeAction;
    /**
     * Providers handed to the connect and reconnect actions; pasteObjeto also calls SCP directly
     * to link PRIO bands.
     */
    private VisualConnectProvider SCP = new VisualConnectProvider(this);
    private VisualReconnectProvider SRP = new VisualReconnectProvider(this);
    
    private Router router;
    private NodeMenu nodeMenu;
    private EdgeMenu edgeMenu;
    
    /**
     * pasteObjeto adds one per node it creates and deleteSelectedNodes subtracts one per node it
     * removes; other code reads and sets these through the accessors.
     */
    private int nodeIDcounter;
    private int edgeIDcounter;
    /**
     * True makes attachNodeWidget ask the user for a new object; false makes it rebuild one from
     * ObjetoNode.getTipo with no dialog. pasteObjeto switches it before its addNode calls.
     */
    private boolean novo;
    private VisualInterface frame;
    /**
     * Project name printed in the script header; it holds the literal 'vazio', quotes included,
     * until setProjeto is called.
     */
    private String projeto;
    /**
     * Interface name put into the tc command that writeSh emits for deleting the root qdisc.
     */
    private String iface;
    /**
     * Directory, and file name without extension, from the last accepted chooser; used to prefill
     * the next export, load, save or script dialog with the matching extension.
     */
    private String lastLocate;
    private String lastFile;
    /**
     * Project file that save writes to; set by load, saveAs and setArquivo.
     */
    private File arquivo;
    /**
     * Filters written after all objects in the generated script; getFiltros hands out this live
     * list.
     */
    private ArrayList<Filter> filtros;
    private ArrayList<ComponentWidget> notas;
    
    /**
     * Clipboard for copy and paste. It holds a reference to the copied widget, not a snapshot, so
     * pasteObjeto reads the widget's values as they are at paste time.
     */
    private Objeto objetoCopiado;
    private ObjetoNode nodeCopiado;
    
    /**
     * Builds the shared actions, fixes the layer order and installs a scene click handler; the
     * scene's select, zoom, pan and menu actions are added later by setActions.
     */
    public VisualScene(VisualInterface frame) 
    {
        connectAction = ActionFactory.createExtendedConnectAction(interractionLayer, SCP);
        reconnectAction = ActionFactory.createReconnectAction(SRP);
        moveControlPointAction = ActionFactory.createFreeMoveControlPointAction();
        // While dragged, objects align to other widgets in mainLayer, with the guide lines drawn
        // in the interaction layer; the resize action below uses the same layers with no
        // decorator.
        moveAlign	        = ActionFactory.createAlignWithMoveAction(mainLayer, interractionLayer, ActionFactory.createDefaultAlignWithMoveDecorator());
        resizeAction = ActionFactory.createAlignWithResizeAction(mainLayer, interractionLayer, null);

        router = RouterFactory.createFreeRouter();
        // Plain move action with a custom provider; only notes use it, while objects move through
        // moveAlign.
        moveAction      = ActionFactory.createMoveAction(null, new VisualMoveProvider(this));
        nodeMenu = new NodeMenu(this);
        edgeMenu = new EdgeMenu(this);
        
        // Starts in new-object mode, so addNode calls open the creation dialogs until
        // setNovo(false) is called.
        novo = true;
        this.frame = frame;
        projeto = "'vazio'";
        filtros = new ArrayList<>();
        notas = new ArrayList<>();
        
	// Later children paint above earlier ones, so this order puts the grid at the bottom and the
	// drag feedback at the top.
	addChild(backgroundLayer);
        addChild(mainLayer);
        addChild(connectionLayer);
        addChild(interractionLayer);
        // The handler consumes every click it receives, but only a click whose widget is the scene
        // itself, the empty canvas, moves keyboard focus back to the view and clears the status
        // line.
        getActions().addAction(new WidgetAction.Adapter() 
        {

            @Override
            public State mouseClicked(Widget wid, WidgetMouseEvent evt) 
            {
                if (wid instanceof VisualScene) 
                {
                    getView().requestFocusInWindow();
                    frame.getjLstatus().setText("");
                }
                return State.CONSUMED;
            }
        });
    }

    /**
     * Called by GraphScene for each addNode. It returns the new widget, or null when the user
     * cancels the qdisc dialog or adds an HTB class while no HTB qdisc exists. In new mode the
     * branch follows the node's image name: "prio" makes a PRIO band class, the two qdisc images
     * ask for a qdisc kind, and any other name makes an HTB class.
     */
    @Override
    protected Widget attachNodeWidget(ObjetoNode o)
    {
        Objeto objeto = null;
        // The default icon comes from the node's image name; the prio branch replaces it with
        // class.png and writes that name back into the node.
        Image imagem = ImageUtilities.loadImage("/imagens/" + o.getNomImagem());
        String texto = "";
        if(novo)
        {
            // In this class only pasteObjeto adds nodes named "prio"; the result is a band class
            // shown with the ordinary class icon.
            if("prio".equals(o.getNomImagem()))
            {
                objeto = new Classe(this);
                ((Classe) objeto).setNomClass("prio");
                objeto.setToolTipText("Classe PRIO");
                texto = "Classe\nPRIO";
                imagem = ImageUtilities.loadImage("/imagens/class.png");
                o.setNomImagem("class.png");
            }
            else if(o.getNomImagem().equals(QDISC_PATH) || o.getNomImagem().equals(QDISC_SUB_PATH))
            {
                // PRIO and HTB become ClassFul objects, which can hold classes; pfifo, sfq and tbf
                // become ClassLess ones. The kind is stored in lower case, as offered in the list.
                Object[] opcoes = {"pfifo", "sfq", "tbf", "prio", "htb"};
                Object p = JOptionPane.showInputDialog(frame, "Selecione uma Qdisc: ", "Informe a Qdisc",JOptionPane.PLAIN_MESSAGE, null, opcoes, "");
                // Cancelling the dialog adds no widget.
                if(p == null)
                    return null;
                final String qdisc = p.toString();
                if ("PRIO".equalsIgnoreCase(qdisc) || "HTB".equalsIgnoreCase(qdisc))
                {
                    objeto = new ClassFul(this);
                    ((ClassFul) objeto).setQdisc(qdisc);
                }else
                {
                    objeto = new ClassLess(this);
                    ((ClassLess) objeto).setQdisc(qdisc);
                }
                // Only a root qdisc gets its handle, label and level 1 here; a sub qdisc gets none
                // of them in this method.
                if(o.getNomImagem().equals(QDISC_PATH))
                {
                    String label = defineLabel(1, "", objeto);
                    ((Qdisc)objeto).setHandle(label);
                    objeto.setLabel(label);
                    objeto.setNivel(1);
                }
                objeto.setToolTipText("Qdisc " + qdisc.toUpperCase());
                texto = "Qdisc\n" + qdisc.toUpperCase();
            }
            else //Trabalhar melhor isso...
            { 
                // Any ClassFul whose qdisc is HTB, in any letter case, allows the class; the loop
                // keeps scanning after a match.
                boolean addclass = false;
                for (ObjetoNode on : getNodes()) 
                {
                    Objeto c = (Objeto) findWidget(on);
                    if (c instanceof ClassFul) 
                    {
                        ClassFul cf = (ClassFul) c;
                        if (cf.getQdisc().equalsIgnoreCase("HTB")) 
                        {
                            addclass = true;
                        }
                    }
                }
                if (!addclass) 
                {
                    JOptionPane.showMessageDialog(frame, "Não possível adicionar uma Classe sem ter uma Qdisc ClassFul do tipo HTB criada.", "Erro", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                objeto = new Classe(this);
                objeto.setToolTipText("Classe HTB");
                texto = "Classe\nHTB";
            }
        }
        else
        { // Recria o objeto a partir do tipo informado no no
            // The type must be one of the three simple class names that copyObjeto stores. texto
            // stays empty in this branch, so the icon gets no caption, and pasteObjeto draws its
            // own afterwards.
            if(o.getTipo().equals("ClassFul"))
                objeto = new ClassFul(this);
            else if(o.getTipo().equals("ClassLess"))
                objeto = new ClassLess(this);
            else if(o.getTipo().equals("Classe"))
                objeto = new Classe(this);
        }
        // Shows a status-line hint on how to start a connection whenever an object is clicked.
        objeto.getActions().addAction(new WidgetAction.Adapter() 
        {
            @Override
            public State mouseClicked(Widget wid, WidgetMouseEvent evt) 
            {
                if (wid instanceof Objeto)
                    frame.getjLstatus().setText("Para criar um conexão efetue: Ctrl + Clique e arraste para o destino.");
                return State.CONSUMED;
            }
        });
        // Caption lines are drawn onto a copy of the icon, so the object shows its kind without a
        // separate label widget.
        objeto.setImage(insertTextImage(imagem, texto));
        objeto.setImagemNome(o.getNomImagem());
        // Adds selection, hover, Ctrl-drag connect, aligned move and the node popup menu, in that
        // order.
        objeto.getActions().addAction(createSelectAction());
        objeto.getActions().addAction(createObjectHoverAction());
        objeto.getActions().addAction(connectAction);
        objeto.getActions().addAction(moveAlign);
        objeto.getActions().addAction(ActionFactory.createPopupMenuAction(nodeMenu));
    
        mainLayer.addChild(objeto);
        return objeto;
    }

    /**
     * Builds the widget for a new edge id; its ends are set separately, by attachEdgeSourceAnchor
     * and attachEdgeTargetAnchor.
     */
    @Override
    protected Widget attachEdgeWidget(String e) 
    {
        ConnectionWidget conecta = new ConnectionWidget(this);
        // The free router keeps the control points the user adds instead of rerouting the line
        // around widgets.
        conecta.setRouter(router);
        // Edges run from parent to child, so the filled triangle marks the child end.
        conecta.setTargetAnchorShape(AnchorShape.TRIANGLE_FILLED);
        conecta.setControlPointShape(PointShape.SQUARE_FILLED_BIG);
        conecta.setEndPointShape(PointShape.SQUARE_FILLED_BIG);
        
        connectionLayer.addChild(conecta);
        conecta.getActions().addAction(reconnectAction);
        conecta.getActions().addAction(createSelectAction());
        conecta.getActions().addAction(ActionFactory.createAddRemoveControlPointAction());
        conecta.getActions().addAction(moveControlPointAction);
        conecta.getActions().addAction(ActionFactory.createPopupMenuAction(edgeMenu));
        
        return conecta;
    }

    @Override
    protected void attachEdgeSourceAnchor(String e, ObjetoNode oldSourceNode, ObjetoNode sourceNode) 
    {
	// When the new source node has no widget the anchor is cleared.
	ConnectionWidget widget = (ConnectionWidget) findWidget (e);
        Widget sourceNodeWidget = findWidget (sourceNode);
        widget.setSourceAnchor (sourceNodeWidget != null ? AnchorFactory.createFreeRectangularAnchor (sourceNodeWidget, true) : null);
    }

    /**
     * Applies the same rule to the arrow end: a target node with no widget clears the target
     * anchor.
     */
    @Override
    protected void attachEdgeTargetAnchor(String e, ObjetoNode oldTargetNode, ObjetoNode targetNode) 
    {
	ConnectionWidget widget = (ConnectionWidget) findWidget (e);
        Widget targetNodeWidget = findWidget (targetNode);
        widget.setTargetAnchor (targetNodeWidget != null ? AnchorFactory.createFreeRectangularAnchor (targetNodeWidget, true) : null);
    }

    /**
     * Paints the scene background with tiles of grid.png; exportToPng swaps in white and calls
     * this again afterwards whenever the frame's grid toggle is selected.
     */
    public void initGrids()
    {
        Image img = ImageUtilities.loadImage("imagens/grid.png");
        int wi = img.getWidth(null);
        int he = img.getHeight(null);
        // TexturePaint needs a BufferedImage, so the loaded image is copied into one of the same
        // size.
        BufferedImage buffimg = new BufferedImage (wi, he, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffimg.createGraphics ();
        g2D.drawImage (img, 0, 0, null);
        g2D.dispose ();
        TexturePaint PAINT_BACKGROUND = new TexturePaint(buffimg, new Rectangle (0, 0, wi, he));
        setBackground(PAINT_BACKGROUND);
        repaint();
        revalidate(false);
        validate();
    }

    /**
     * Returns a copy of img with each line of text centred across its width; y starts at 20 and
     * grows by one font height before each line is drawn.
     */
    public Image insertTextImage(Image img, String text)
    {
        BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) bi.getGraphics();
        g.drawImage(img, 0, 0, null);
        g.setFont(getFont());
        g.setColor(getForeground());

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        int x = img.getWidth(null) / 2;
        int y = 20;

        // Because y grows before each draw, a font height of 15 draws "Qdisc\nHTB" at baselines 35
        // and 50.
        for (String line : text.split("\n")) {
            int stringLen = (int) g.getFontMetrics().getStringBounds(line, g).getWidth();
            int start = x - stringLen / 2;
            g.drawString(line, start, y += g.getFontMetrics().getHeight());
        }

        // The ARGB bitmap keeps the icon's transparent parts; it is handed back as a toolkit Image
        // built from its producer.
        return Toolkit.getDefaultToolkit().createImage(bi.getSource());
    }

    /**
     * Adds a yellow, line-wrapping sticky note at point p with size d and records it in notas. The
     * border shows resize handles only while the text is being edited: a click in the text sets a
     * resize border, and losing focus restores the plain 8 pixel margin.
     */
    public void createNote(String label, Point p, Dimension d)
    {
        final JTextArea jText = new JTextArea(label);
        jText.setOpaque(true);
        jText.setLineWrap(true);
        jText.setBackground(Color.YELLOW);
        final ComponentWidget nota = new ComponentWidget(this, jText);
        nota.setCursor(new Cursor(Cursor.MOVE_CURSOR));
        nota.setPreferredSize(d);
        nota.setOpaque(true);
        nota.setBackground(Color.WHITE);
        nota.setBorder(BorderFactory.createEmptyBorder(8));
        nota.setPreferredLocation(p);
        nota.getActions().addAction(ActionFactory.createPopupMenuAction(new NoteMenu(this)));
        nota.getActions().addAction(createSelectAction());
        nota.getActions().addAction(resizeAction);
        nota.getActions().addAction(moveAction);
        // Losing focus also collapses the text selection to the start, so no highlight stays
        // behind.
        jText.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                jText.setSelectionStart(0);
                jText.setSelectionEnd(0);
                nota.setBorder(BorderFactory.createEmptyBorder(8));
                validate();
                repaint();
            }
        });
        jText.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                nota.setBorder(BorderFactory.createResizeBorder(8));
                validate();
                repaint();
            }
        });
        // Kept in notas as well as in mainLayer, so getNotas can list every note; load clears this
        // list along with the layer.
        notas.add(nota);
        mainLayer.addChild(nota);
    }
    
    /**
     * Deletes the selected nodes and edges, asking for each one whether to take its subtree along.
     * It splits the selection into node and edge sets, and unless every node is selected it either
     * queues or detaches each node's descendants. Every edge that touches a deleted node then
     * joins the edge set, its model links are cut, and each edge's target is offered for deletion
     * in turn. Finally the nodes are removed and each level that lost a member is relabeled. With
     * reconnect true the edges stay in the scene and every target is asked about, even one that is
     * already being deleted.
     */
    public void deleteSelectedNodes(boolean reconnect)
    {
        Set<ObjetoNode> delNode = new HashSet<>();
        Set<Objeto> delCascata = new HashSet<>();
        Set<String> delEdge = new HashSet<>();
        // Holds the digits of the levels of removed nodes: removing one node on level 2 and one on
        // level 3 gives "23". updateLabel treats it as the set of levels to relabel.
        String niveis = "";
        for (Object o : getSelectedObjects())
        {
            if(isNode(o))
                delNode.add((ObjetoNode)o);
            else if(isEdge(o))
                delEdge.add(o.toString());
        }
        // When every node is selected the subtree questions are skipped, because everything is
        // removed anyway.
        if(delNode.size() < getNodes().size())
        {
            for (ObjetoNode on : delNode)
            {
                int aux;
                Objeto o = (Objeto)findWidget(on);
                Set<Objeto> cascata = new HashSet<>();
                cascata.addAll(getChildrenObjeto(o));
                
                // The bands of a PRIO qdisc are always deleted with it and are not counted in the
                // question below.
                if(o instanceof ClassFul && ((ClassFul)o).getQdisc().equals("prio"))
                {
                    Set<Objeto> prio = new HashSet<>();
                    for (Objeto objeto : cascata)
                    {
                        if(objeto instanceof Classe && ((Classe)objeto).getNomClass().equals("prio"))
                        {
                            prio.add(objeto);
                        }
                    }
                    cascata.removeAll(prio);
                    delCascata.addAll(prio);
                }
                
                if(cascata.size() > 0)
                {
                    aux = JOptionPane.showConfirmDialog(frame, 
                        "Existem " + cascata.size() + " componente(s) abaixo do objeto " + o.getLabelWidget().getLabel()+"\nDeseja detelar todo(s)?", 
                        "Aviso", JOptionPane.YES_NO_OPTION);
                    if(aux == JOptionPane.YES_OPTION)
                    {
                        delCascata.addAll(cascata);
                        cascata.clear();
                    }
                    else
                    {
                        // Answering no detaches the whole subtree: each descendant drops its
                        // level, label and tc id and is removed from its own parent's child list,
                        // so grandchildren are cut loose as well as children.
                        o.getChild().removeAll(cascata);
                        for (Objeto c : cascata)
                        {
                            c.setNivel(0);
                            c.setLabel("");
                            if(c instanceof Qdisc)
                                ((Qdisc)c).setHandle("");
                            else if(c instanceof Classe)
                                ((Classe)c).setClassid("");
                            c.getParent().getChild().remove(c);
                        }
                        cascata.clear();
                    }
                }
            }
            // Widgets queued for cascade are mapped back to their nodes, so the loops below treat
            // them as selected.
            for (Objeto o : delCascata)
            {
                ObjetoNode on = (ObjetoNode)findObject(o);
                delNode.add(on);
            }
        }
        
        // Collects every edge that starts or ends at a node being deleted, so no connection is
        // left pointing at a removed node.
        for(ObjetoNode o : delNode)
        {
            for(String s : getEdges())
            {
                if(getEdgeSource(s) == o || getEdgeTarget(s) == o)
                    delEdge.add(s);
            }
        }
        
        // The model links each edge stands for are cut while getEdgeSource and getEdgeTarget still
        // resolve. Classe to Qdisc clears the class's qdisc when it is that target. ClassFul to Classe drops the class
        // and its direct children from the qdisc's class list. Classe to Classe drops the target
        // from the owning ClassFul's list.
        for(String s : delEdge)
        {
            Objeto source = (Objeto) findWidget(getEdgeSource(s));
            Objeto target = (Objeto) findWidget(getEdgeTarget(s));
            if (source instanceof Classe && target instanceof Qdisc)
            {
                if(((Classe)source).getQdisc() == target)
                    ((Classe)source).setQdisc(null);
            }
            else if (source instanceof ClassFul && target instanceof Classe)
            {
                ((ClassFul) source).getClasses().remove(target);
                ((ClassFul) source).getClasses().removeAll(target.getChild());
            }
            else if (source instanceof Classe && target instanceof Classe)
            {
                ClassFul cf = getClassFul(source);
                if (cf != null)
                {
                    cf.getClasses().remove(target);
                }
            }
            // Whatever the two types are, the target leaves the source's child list and loses its
            // parent link, so both ends agree that the link is gone.
            source.getChild().remove(target);
            target.setParent((Objeto)null);
        }
        
        for(String s : delEdge)
        {
            ObjetoNode target = getEdgeTarget(s);
            // Targets already being deleted are skipped unless reconnect is true, so a node is not
            // asked about again once its own deletion is settled.
            if(!delNode.contains(target) || reconnect)
            {
                int aux;
                Objeto o = (Objeto)findWidget(target);
                Objeto source = (Objeto)findWidget(getEdgeSource(s));
                Set<Objeto> cascata = new HashSet<>();
                cascata.addAll(getChildrenObjeto(o));
                // The target joins its own cascade, so the question reports cascata.size()-1
                // components below it; a class with two sub qdiscs gives "e o(s) 2".
                cascata.add(o);
                
                if(o instanceof ClassFul && ((ClassFul)o).getQdisc().equals("prio"))
                {
                    Set<Objeto> prio = new HashSet<>();
                    for (Objeto objeto : cascata)
                    {
                        if(objeto instanceof Classe && ((Classe)objeto).getNomClass().equals("prio"))
                        {
                            prio.add(objeto);
                        }
                    }
                    cascata.removeAll(prio);
                    delCascata.addAll(prio);
                }
                
                if(cascata.size() > 0)
                {
                    aux = JOptionPane.showConfirmDialog(frame, 
                        "Deseja deletar o obeto " + o.getLabelWidget().getLabel() + " e o(s) "+(cascata.size()-1)+" componente(s) abaixo dele?", 
                        "Aviso", JOptionPane.YES_NO_OPTION);
                    if(aux == JOptionPane.YES_OPTION)
                    {
                        delCascata.addAll(cascata);
                        cascata.clear();
                    }
                    else
                    {
                        // Answering no keeps the target and its subtree but detaches them from the
                        // source, with levels and ids cleared. Everything already queued in
                        // delCascata is reset to level 0 and the queue is emptied, so the loop
                        // below adds nothing from it on this pass.
                        source.getChild().removeAll(cascata);
                        for (Objeto c : cascata)
                        {
                            c.setNivel(0);
                            c.setLabel("");
                            if(c instanceof Qdisc)
                                ((Qdisc)c).setHandle("");
                            else if(c instanceof Classe)
                                ((Classe)c).setClassid("");
                        }
                        for (Objeto c : delCascata)
                            c.setNivel(0);
                        cascata.clear();
                        delCascata.clear();
                    }
                }
                // delCascata collects across edges, so nodes already in delNode can be added
                // again; the set ignores the repeats.
                for (Objeto del : delCascata)
                {
                    ObjetoNode on = (ObjetoNode)findObject(del);
                    delNode.add(on);
                }
            }
            // With reconnect true the edge widget stays, even though its model link was cut above.
            if(!reconnect)
                removeEdge(s);
        }
        
        // Each level is read before its node is removed, because findWidget no longer resolves the
        // node afterwards.
        for (ObjetoNode on : delNode)
        {
            Objeto o = (Objeto)findWidget(on);
            niveis += o.getNivel();
            removeNode(on);
            nodeIDcounter--;
        }
        
        // Appending 0 makes updateLabel also pass over detached level-0 objects; qdiscs among them
        // get the empty label from defineLabel's default case.
        niveis += 0;
        updateLabel(niveis);
        validate();
        repaint();
    }
    
    /**
     * Returns every descendant of o, breadth first: direct children, then grandchildren, and so
     * on. The index loop lets the list grow while it is being read, which a for-each loop would
     * reject. A leaf gives an empty list, and an object reachable through two parents appears
     * twice.
     */
    public ArrayList<Objeto> getChildrenObjeto(Objeto o)
    {
        ArrayList<Objeto> auxCascata = new ArrayList<Objeto>();
        auxCascata.addAll(o.getChild());
        for (int i = 0; i < auxCascata.size(); i++) 
        {
            Objeto objeto = auxCascata.get(i);
            auxCascata.addAll(objeto.getChild());
        }
        return auxCascata;
    }
    
    /**
     * Renumbers the levels under o after a link changes, each one below its parent: with o on
     * level 1, its classes become level 2 and a qdisc under one of them becomes level 3. Each
     * child's level is relabeled right after it changes, so labels follow the new levels.
     */
    public void updateChildren(Objeto o)
    {
        ArrayList<Objeto> auxCascata = new ArrayList<Objeto>();
        if(o.getChild().size() > 0)
            auxCascata.add(o);
        // Only objects that have children are queued, and o only when it has any, so a leaf o
        // changes nothing.
        for (int i = 0; i < auxCascata.size(); i++)
        { 
            // o serves as the cursor: it holds the parent being processed and moves to the next
            // queued entry at the end of each pass.
            Objeto parent = o;
            for (Objeto child : parent.getChild())
            {
                child.setNivel(parent.getNivel() + 1);
                updateLabel(child.getNivel() + "");
                if(child.getChild().size() > 0 && !auxCascata.contains(child))
                    auxCascata.add(child);
            }
            // At the last queued entry o stays where it is and the loop ends.
            if (i < auxCascata.size() - 1)
            {
                o = auxCascata.get(i + 1);
            }
        }
        validate();
        repaint();
    }

    /**
     * Recomputes the label and tc id of each node whose level, as text, occurs in niveis, and then
     * of all that node's descendants. Descendants come breadth first, so a parent's new label is
     * in place before its children read it through getParentString. Qdiscs take defineLabel's
     * handle, ordinary classes are relabeled only while they have a parent label, and PRIO band
     * classes take the parent's label followed by the band number.
     */
    public void updateLabel(String niveis)
    {
        String label = "";
        for (ObjetoNode on : getNodes())
        {
            Objeto o = (Objeto)findWidget(on);
            // This is a substring test, so "23" selects levels 2 and 3, and a two-digit level
            // matches any niveis that contains its digits in order.
            if(niveis.contains(o.getNivel()+""))
            {
                if(o instanceof Qdisc)
                {
                    label = defineLabel(o.getNivel(), o.getParentString(),o);
                    o.setLabel(label);
                    ((Qdisc)o).setHandle(label);
                }
                else if(o instanceof Classe)
                {
                    if(!"prio".equals(((Classe)o).getNomClass()))
                    {
                        if(!"".equals(o.getParentString()))
                        {
                            label = defineLabel(o.getNivel(), o.getParentString(),o);
                            o.setLabel(label);
                            ((Classe)o).setClassid(label);
                        }
                    }
                    else
                    {
                        // A band 2 class under a qdisc labelled "1:" becomes "1:2".
                        label = o.getParentString() + ((Classe)o).getBand();
                        o.setLabel(label);
                        ((Classe)o).setClassid(label);
                    }
                }
                // The same rules run on each descendant, so a node under a matching ancestor can
                // be labelled more than once in one call.
                for (Objeto child : getChildrenObjeto(o))
                {
                    if(child instanceof Qdisc)
                    {
                        label = defineLabel(child.getNivel(), child.getParentString(), child);
                        child.setLabel(label);
                        ((Qdisc)child).setHandle(label);
                    }
                    else if(child instanceof Classe)
                    {
                        if(!"prio".equals(((Classe)child).getNomClass()))
                        {
                            if(!"".equals(child.getParentString()))
                            {
                                label = defineLabel(child.getNivel(), child.getParentString(), child);
                                child.setLabel(label);
                                ((Classe)child).setClassid(label);
                            }
                        }
                        else
                        {
                            label = child.getParentString() + ((Classe)child).getBand();
                            child.setLabel(label);
                            ((Classe)child).setClassid(label);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search for the first edge from source's node to target's node, comparing nodes by
     * identity; returns null when no such edge exists.
     */
    public String getEdge(Objeto source, Objeto target)
    {
        for(String s : getEdges())
        {
            ObjetoNode oSource = (ObjetoNode)findObject(source);
            ObjetoNode oTarget = (ObjetoNode)findObject(target);
            if(getEdgeSource(s) == oSource && getEdgeTarget(s) == oTarget)
                return s;
        }
        return null;
    }
    
    /**
     * Builds a tc-style id from level n and the parent's label in label. Level 1 gives a root
     * handle, so the third level-1 node gets "3:". Levels 2 and 5 append position+1, so "1:"
     * becomes "1:1". Levels 3 and 6 append the 0-based position. Level 4 turns the parent's minor
     * part into a new major, so "1:2" becomes "2:", or appends position+1 when the parent ends in
     * its colon. Level 7 appends "0:" to that minor part, so "1:2" becomes "20:", or to the parent's
     * label without its colon when it ends in it, so "101:" becomes "1010:". Any other level, 0
     * included, gives "".
     */
    public String defineLabel(int n, String label, Objeto o)
    {
        String sufixo;
        switch (n)
        {
            case 1:
                label = contNivel(n, o) + 1 + ":";
                break;
            case 2:
                label += contNivel(n, o) + 1;
                break;
            case 3:
                label += contNivel(n, o);
                break;
            case 4:
                // getSufixo returns the whole label when it has no colon, so a parent label "5"
                // gives "5:" here.
                sufixo = getSufixo(label);
                if ("".equals(sufixo))
                {
                    label += contNivel(n, o) + 1;
                }
                else
                {
                    label = sufixo + ":";
                }
                break;
            case 5:
                label += contNivel(n, o) + 1;
                break;
            case 6:
                label += contNivel(n, o);
                break;
            case 7:
                sufixo = getSufixo(label);
                if ("".equals(sufixo))
                {
                    label = label.substring(0, label.length() - 1) + "0:";
                }
                else
                {
                    label = sufixo + "0:";
                }
                break;
            default:
                return "";
        }
        // Qdisc labels get a second pass, because a handle has to end at its only colon. A label
        // that ends in its colon and that no other node shows is returned at once. A label with
        // text after the colon, such as "1:2", is rebuilt from the parent's label with its colons
        // removed. Under a class labelled "1:2" this gives "12:", which is returned as it is, since a
        // class holds one qdisc. Under a qdisc parent the counter cont goes before the colon, so a
        // parent "1:" first gives "10:", then "11:" while that is taken.
        if(o instanceof Qdisc && !QDISC_PATH.equals(o.getImagemNome()))
        {
            boolean repet = true;
            boolean labelQdisc = true;
            boolean existeLabel = false;
            int cont = 0;
            while (repet)
            {
                // Each candidate label is checked afresh.
                existeLabel = false;
                // Every other node's visible label counts, classes as well as qdiscs, so a handle
                // may not match any class id either.
                for (ObjetoNode on : getNodes())
                {
                    Objeto objeto = (Objeto)findWidget(on);
                    if (  objeto.getLabelWidget().getLabel()!=null && 
                          objeto.getLabelWidget().getLabel().equals(label) &&
                          o != objeto )
                    {
                        existeLabel = true;
                        break;
                    }
                }

                // A colon before the last character marks the candidate as a class-style id; this
                // flag is not reset on later passes.
                for (int i = 0; i < label.length(); i++)
                {
                    int ascii = label.charAt(i);
                    if(ascii == ':')
                    {
                        if(i != label.length()-1)
                        {
                            labelQdisc = false;
                            break;
                        }
                        else
                        {
                            if(!existeLabel)
                                return label;
                        }
                    }
                }
                if(!existeLabel && labelQdisc)
                {
                    repet = false;
                }
                else
                {
                    // Each retry starts from the parent's label, not from the current candidate,
                    // so every pass builds a fresh candidate from the parent and the counter.
                    label = o.getParentString();
                    String novoLabel = "";
                    for (int i = 0; i < label.length(); i++)
                    {
                        int ascii = label.charAt(i);
                        if (ascii != ':')
                            novoLabel += label.charAt(i);
                    }
                    
                    if (o.getParent() != null)
                    {
                        if (o.getParent() instanceof Qdisc)
                        {
                            label = novoLabel + cont + ":";
                        }
                        else
                        {
                            return novoLabel + ":";
                        }
                    }
                }
                cont++;
            }
        }
        return label;
    }

    /**
     * Returns o's position among objects on level n. Under a parent it counts the level-n siblings
     * listed before o in the parent's child list; without a parent it counts the level-n nodes
     * before o in node order. If o is not found the total count is returned, which gives a new
     * object the next free position. For children [A, B, o], all on level 2, the result is 2, and
     * defineLabel case 2 turns parent "1:" into "1:3".
     */
    public int contNivel(int n, Objeto o)
    {
        int i = 0;
        if(o.getParent() != null)
        {
            for (Objeto ob : o.getParent().getChild())
            {
                if(ob.getNivel() == n)
                {
                    if(ob != o)
                    {
                        // Siblings with no parent link still count; only one whose parent is some
                        // other object is skipped.
                        if(ob.getParent() != null)
                        {
                            if(ob.getParent() == o.getParent())
                                i++;
                        }
                        else
                            i++;
                    }
                    else
                        return i;
                }
            }
        }
        else
        {
            for(ObjetoNode on : getNodes())
            {
                Objeto ob = (Objeto)findWidget(on);
                if(ob.getNivel() == n)
                {
                    if(ob != o)
                        i++;
                    else
                        return i;
                }
            }
        }
        return i;
    }
    
    /**
     * Returns the text after the first colon: "1:2" gives "2", "1:" gives "", and a string with no
     * colon comes back whole.
     */
    public String getSufixo(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            int ascii = s.charAt(i);
            if (ascii == ':')
                return s.substring(i+1);
        }
        return s;
    }

    /**
     * Finds the first ClassFul whose class list contains o by equals; returns null when no
     * ClassFul lists it.
     */
    public ClassFul getClassFul(Objeto o)
    {
        for (ObjetoNode on : getNodes())
        {
            Objeto objeto = (Objeto) findWidget(on);
            if (objeto instanceof ClassFul)
            {
                ClassFul cf = (ClassFul) objeto;
                for (Classe c : cf.getClasses())
                    if (c.equals(o)) 
                        return cf;
            }
        }
        return null;
    }
    
    /**
     * Looks up the object whose tc id equals id, a qdisc by handle or a class by classid, taking
     * the first match in node order; returns null when nothing matches.
     */
    public Objeto getParent(String id)
    {
        for(ObjetoNode on : getNodes())
        {
            Objeto o = (Objeto)findWidget(on);
            if(o instanceof Qdisc)
            {
                Qdisc q = (Qdisc)o;
                if(q.getHandle() != null && q.getHandle().equals(id))
                    return q;
            }
            else if(o instanceof Classe)
            {
                Classe c = (Classe)o;
                if(c.getClassid() != null && c.getClassid().equals(id))
                    return c;
            }
        }
        return null;
    }
    
    /**
     * Returns the rate still free under parent class p for child c: p's rate minus the rates of
     * all other classes whose parent equals p. c is left out so its own old rate does not count
     * against it. With p at 1000 and siblings at 300 and 200 the result is 500; it goes negative
     * when the siblings already exceed p.
     */
    public int calcRateDisp(Classe p, Classe c)
    {
        int maxRate = p.getRate();
        int soma = 0;
        for(ObjetoNode on : getNodes())
        {
            Objeto o = (Objeto)findWidget(on);
            if(o != c)
            {
                // Only classes are summed; qdiscs under p are ignored.
                if(o instanceof Classe && o.getParent() != null)
                if(o.getParent().equals(p))
                    soma += ((Classe)o).getRate();
            }
        }
        return maxRate - soma;
    }
    
    /**
     * Checks a proposed link from source to target: it returns false for the listed pairs and true
     * for every other pair. The test goes by image names plus the ClassLess type, and the "class"
     * substring matches both class.png and class_sub.png.
     */
    public boolean isCreateConnection(Objeto source, Objeto target)
    {
        // The forbidden pairs are root qdisc to sub class, any class to root qdisc, sub qdisc to
        // sub class, sub or root qdisc to root qdisc, sub qdisc to sub qdisc, and ClassLess to
        // ClassLess.
        if((source.getImagemNome().equals(QDISC_PATH) && target.getImagemNome().equals("class_sub.png")) || //qdisc e classe
            (source.getImagemNome().contains("class") && target.getImagemNome().equals(QDISC_PATH)) || //classe e qdisc
            (source.getImagemNome().equals(QDISC_SUB_PATH) && target.getImagemNome().equals("class_sub.png")) || //sub-qdisc e classe
            (source.getImagemNome().equals(QDISC_SUB_PATH) && target.getImagemNome().equals(QDISC_PATH)) || // sub-qdisc e qdisc
            (source instanceof ClassLess && target instanceof ClassLess) ||
            (source.getImagemNome().equals(QDISC_SUB_PATH) && target.getImagemNome().equals(QDISC_SUB_PATH)) ||
            (source.getImagemNome().equals(QDISC_PATH) && target.getImagemNome().equals(QDISC_PATH)))
            return false;
        return true;
    }
    
    /**
     * Returns true when some edge runs from source to target; getEdge does the search, so an empty
     * graph or a null result gives false.
     */
    public boolean isExisteEdge(Objeto source, Objeto target)
    {
        for(String s : getEdges())
        {
            if(s.equals(getEdge(source, target)))
                return true;
        }
        return false;
    }
    
    /**
     * Saves the scene as a PNG. The picture is painted on a white background before the chooser
     * opens. Whenever the frame's grid toggle is selected, the grid is restored afterwards on
     * every path, including cancel and a refused overwrite. A missing ".png" is appended, and
     * lastFile keeps the name without it.
     */
    public void exportToPng()
    {
        setBackground(Color.WHITE);
        validate();
        // The image is sized to the scene's current bounds, and the 4-byte ABGR type keeps an
        // alpha channel in the file.
        BufferedImage buffimg = new BufferedImage(getBounds().width, getBounds().height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = buffimg.createGraphics();
        paint(graphics);
        graphics.dispose();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Exportar imagem");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setEnabled(true);
        // Once either remembered value exists, empty ones are skipped; before that the dialog
        // opens at the chooser's default place.
        if(lastLocate != null || lastFile != null)
        {
            if(!"".equals(lastLocate))
                chooser.setCurrentDirectory(new File(lastLocate));
            if(!"".equals(lastFile))
                chooser.setSelectedFile(new File(lastFile+".png"));
        }
        chooser.setFileFilter(new javax.swing.filechooser.FileFilter()
        {
            public boolean accept(File file)
            {
                if (file.isDirectory())
                    return true;
                return file.getName().toLowerCase().endsWith(".png");
            }
            @Override
            public String getDescription()
            { 
                return "Imagem PNG"; 
            }
        });
        if (chooser.showSaveDialog(getView()) == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            lastLocate = chooser.getCurrentDirectory().getPath();
            // "rede" becomes "rede.png" with lastFile "rede", while "Rede.PNG" keeps its name and
            // gets lastFile "Rede".
            if (!file.getName().toLowerCase().endsWith(".png"))
            {
                lastFile = file.getName();
                file = new File(file.getParentFile(), file.getName() + ".png");
            }else
                lastFile = file.getName().substring(0, file.getName().length()-4);
            if (file.exists())
            {
                int yes = JOptionPane.showConfirmDialog(getView(), "Arquivo já existente, deseja subistituir?", "Arquivo existente", JOptionPane.YES_NO_OPTION);
                // Refusing clears the suggested name, so the next dialog does not offer the same
                // file again.
                if (yes != JOptionPane.YES_OPTION)
                {
                    lastFile = "";
                    if(frame.getjTBgrid().isSelected())
                        initGrids();
                    return;
                }
            }
            try
            {
                ImageIO.write(buffimg, "png", file);
                if(frame.getjTBgrid().isSelected())
                    initGrids();
            }
            catch (IOException e)
            {
                ErrorManager.getDefault().notify(e);
            }
        }
        else
        {
            if(frame.getjTBgrid().isSelected())
                initGrids();
        }
    }
    
    /**
     * Replaces the scene with a project read from an XML file, returning true only when
     * VisualSerializer.deserialize finishes without an exception. The scene is emptied before
     * reading, and again after a failure so no half-loaded content stays. Cancelling returns false
     * and leaves the scene as it was.
     */
    public boolean load()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Abrir projeto");
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if(lastLocate != null || lastFile != null)
        {
            if(!"".equals(lastLocate))
                chooser.setCurrentDirectory(new File(lastLocate));
            if(!"".equals(lastFile))
                chooser.setSelectedFile(new File(lastFile+".xml"));
        }
        
        FileFilter xml = new FileNameExtensionFilter("Documento XML", "xml");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(xml);
        
        if(chooser.showOpenDialog(getView()) == JFileChooser.APPROVE_OPTION)
        {
            // Copies are iterated because removing items changes the scene's own collections;
            // edges go first so none is left pointing at a removed node.
            for(String edge : new ArrayList<String>(getEdges()))
                removeEdge(edge);
            
            for(ObjetoNode node : new ArrayList<>(getNodes()))
                removeNode(node);
            
            // Also drops the notes and any other child of mainLayer that is not a node.
            mainLayer.removeChildren();
            notas.clear();
            frame.clearFiltros();
            filtros.clear();
            // Set before reading, so the error message below can name the file.
            arquivo = chooser.getSelectedFile();
            try
            {
                lastLocate = chooser.getCurrentDirectory().getPath();
                lastFile = chooser.getSelectedFile().getName();
                // Drops the last four characters, which are the ".xml" of a file picked through
                // the filter.
                lastFile = lastFile.substring(0, lastFile.length()-4);
                VisualSerializer.deserialize(this, chooser.getSelectedFile());
                return true;
            }
            catch (Exception ex)
            {
                for(String edge : new ArrayList<String>(getEdges()))
                    removeEdge(edge);

                for(ObjetoNode node : new ArrayList<>(getNodes()))
                    removeNode(node);

                mainLayer.removeChildren();
                notas.clear();
                frame.clearFiltros();
                filtros.clear();
                JOptionPane.showMessageDialog(frame,
                "Arquivo "+arquivo.getName()+" está corrompido!","Erro",JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return false;
    }

    /**
     * Asks for a target and writes the project there through VisualSerializer. The overwrite
     * question checks the path as typed, ".xml" is appended when missing, and the result becomes
     * arquivo for later save calls.
     */
    public void saveAs()
    {
        File f;
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Salvar projeto como");
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileFilter xml = new FileNameExtensionFilter("Documento XML", "xml");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(xml);
        if(lastLocate != null || lastFile != null)
        {
            if(!"".equals(lastLocate))
                chooser.setCurrentDirectory(new File(lastLocate));
            if(!"".equals(lastFile))
                chooser.setSelectedFile(new File(lastFile+".xml"));
        }
        if (chooser.showSaveDialog(getView()) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                f = chooser.getSelectedFile();
                if (f.exists())
                {
                    int yes = JOptionPane.showConfirmDialog(getView(), "Arquivo já existente, deseja subistituir?", "Arquivo existente", JOptionPane.YES_NO_OPTION);
                    if (yes != JOptionPane.YES_OPTION)
                        return;
                }
                if (f.getUsableSpace() <= f.getTotalSpace())
                {
                    String arq = chooser.getSelectedFile().toString();
                    // Here lastFile keeps the full path without ".xml", which the next chooser
                    // accepts as its selected file.
                    if (arq.endsWith(".xml"))
                    {
                        arquivo = chooser.getSelectedFile();
                        lastFile = arq.substring(0, (arq.length()-4));
                    }
                    else
                    {
                        arquivo = new File(chooser.getSelectedFile() + ".xml");
                        lastFile = arq;
                    }
                    lastLocate = chooser.getCurrentDirectory().getPath();
                    VisualSerializer.serialize(this, arquivo);
                }
                else
                {
                    JOptionPane.showMessageDialog(frame, "Não há mais espaço livre em seu HD.", "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (Exception ex)
            {
                // Any exception from the steps above, the serializer's included, ends up in this
                // message.
                JOptionPane.showMessageDialog(frame, "Você não tem permissão para criar o arquivo "+arquivo, "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Writes the project to arquivo with no dialog, so arquivo must already have been set by load,
     * saveAs or setArquivo.
     */
    public void save()
    {
        try
        {
            VisualSerializer.serialize(this, arquivo);
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(frame, "Você não tem permissão para criar o arquivo "+arquivo,
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Asks for a .sh target and writes the tc script through writeSh; ".sh" is appended when
     * missing, and lastFile keeps the full path without it.
     */
    public void geraSh()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Gerar shell script");
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileFilter sh = new FileNameExtensionFilter("Shell Script", "sh");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(sh);
        if(lastLocate != null || lastFile != null)
        {
            if(!"".equals(lastLocate))
                chooser.setCurrentDirectory(new File(lastLocate));
            if(!"".equals(lastFile))
                chooser.setSelectedFile(new File(lastFile+".sh"));
        }
        if (chooser.showSaveDialog(getView()) == JFileChooser.APPROVE_OPTION)
        {
            File f = chooser.getSelectedFile();
            if (f.exists())
            {
                int yes = JOptionPane.showConfirmDialog(getView(), "Arquivo já existente, deseja subistituir?", 
                        "Arquivo existente", JOptionPane.YES_NO_OPTION);
                if (yes != JOptionPane.YES_OPTION)
                    return;
            }
            if(f.getUsableSpace() <= f.getTotalSpace())
            {
                try
                {
                    String arq = chooser.getSelectedFile().toString();
                    lastLocate = chooser.getCurrentDirectory().getPath();
                    // A name already ending in ".sh" is used as is; otherwise ".sh" is added.
                    if (arq.endsWith(".sh"))
                    {
                        writeSh(chooser.getSelectedFile().toString());
                        lastFile = arq.substring(0, (arq.length()-3));
                    }
                    else
                    {
                        lastFile = arq;
                        writeSh(chooser.getSelectedFile() + ".sh");
                    }
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(frame, "Você não tem permissão para criar o arquivo "+arquivo,
                        "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(frame, "Não há mais espaço livre em seu HD.", "Erro", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Writes a bash script that rebuilds the hierarchy with tc. After a header with the project
     * name and a timestamp, it deletes any root qdisc on iface, writes each object's
     * geraComandosTC in level order, and then writes every filter. PRIO band classes and level-0
     * objects are skipped. A comment line opens each new level, so levels 1, 2, 2, 3 get headers
     * for 1, 2 and 3. Write errors are shown in a dialog rather than thrown.
     */
    public void writeSh(String f)
    {
        BufferedWriter out;
        ArrayList<Objeto> ordenaNode = new ArrayList<>();
        ArrayList<Objeto> prio = new ArrayList<>();
        int nivelAnt = 0;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        try
        {
            FileWriter fstream = new FileWriter(f);
            out = new BufferedWriter(fstream);
            out.write("#!/bin/bash");
            out.write("\n\n");
            out.write("# Shell script gerado a partir do arquivo de configuração "+projeto);
            out.write("\n# em "+dateFormat.format(date));
            out.write("\n# atraves do software VisualTC.\n\n");
            out.write("# Deletando a qdisc root existente\n");
            // The stderr redirect keeps the script quiet when no root qdisc exists yet.
            out.write("tc qdisc del dev "+iface+" root 2>/dev/null");
            out.write("\n");
            for (ObjetoNode on : getNodes())
                ordenaNode.add((Objeto)findWidget(on));
            // The sort is stable, so objects on the same level keep their node order.
            ordenaPorLabel(ordenaNode);
            for (Objeto objeto : ordenaNode)
            {
                // PRIO band classes are left out of the script.
                if(objeto instanceof Classe && ((Classe)objeto).getNomClass().equals("prio"))
                    prio.add(objeto);
            }
            ordenaNode.removeAll(prio);
            for (Objeto objeto : ordenaNode)
            {
                // Level-0 objects are detached from the tree and are left out, but they still
                // update nivelAnt.
                if(objeto.getNivel() > 0)
                {
                    // nivelAnt starts at 0, so the first object above level 0 always gets a
                    // header.
                    if(nivelAnt != objeto.getNivel())
                    {
                        out.write("\n");
                        out.write("# "+objeto.getNivel()+"o nivel da hierarquia\n");
                    }
                    out.write(objeto.geraComandosTC());
                    out.write("\n");
                }
                nivelAnt = objeto.getNivel();
            }
            if(filtros.size() > 0)
            {
                out.write("\n# Filtros\n");
                for (Filter filter : filtros)
                {
                    out.write(filter.geraComandosTC());
                    out.write("\n");
                }
            }
            out.close();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(frame, "Você não tem permissão para criar o arquivo "+arquivo,
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * getObjects holds nodes and edges alike, so both are selected.
     */
    public void selectAll()
    {
        setSelectedObjects(getObjects());
        validate();
        repaint();
    }
    
    public void setNodeIDcounter(int i)
    {
        nodeIDcounter = i;
    }
    
    public void setEdgeIDcounter(int i)
    {
        edgeIDcounter = i;
    }
    
    public int getNodeIDcounter()
    {
        return nodeIDcounter;
    }
    
    public int getEdgeIDcounter()
    {
        return edgeIDcounter;
    }
    
    public VisualConnectProvider getSCP()
    {
        return SCP;
    }
    
    public VisualReconnectProvider getSRP()
    {
        return SRP;
    }
    
    /**
     * Callers set this before addNode to choose attachNodeWidget's branch; it keeps its value
     * until set again.
     */
    public void setNovo(boolean b)
    {
        novo = b;
    }
    
    public VisualInterface getFrame()
    {
        return frame;
    }

    public ArrayList<Filter> getFiltros()
    {
        return filtros;
    }

    /**
     * Replaces the list reference; lists returned earlier by getFiltros are the old list.
     */
    public void setFiltros(ArrayList<Filter> filtros)
    {
        this.filtros = filtros;
    }
    
    public void setProjeto(String s)
    {
        projeto = s;
    }
    
    public void setIface(String s)
    {
        iface = s;
    }
    
    public void setArquivo(File file)
    {
        arquivo = file;
    }
    
    public String getProjeto()
    {
        return projeto;
    }
    
    public String getIface()
    {
        return iface;
    }
    
    public File getArquivo()
    {
        return arquivo;
    }
    
    public ArrayList<ComponentWidget> getNotas()
    {
        return notas;
    }
    
    public LayerWidget getMainLayer()
    {
        return mainLayer;
    }
    
    /**
     * Adds the scene-wide actions: rectangle selection drawn in the background layer, the scene
     * menu, zoom and pan. Each call adds another set, so calling it twice doubles them.
     */
    public void setActions()
    {
        getActions().addAction(ActionFactory.createRectangularSelectAction(this, backgroundLayer));
        getActions().addAction(ActionFactory.createPopupMenuAction(new SceneMenu(this)));
        getActions().addAction(ActionFactory.createZoomAction());
        getActions().addAction(ActionFactory.createPanAction());
    }
    
    /**
     * Sorts by level compared as text, so level 10 comes before level 2; null entries sort first.
     */
    public void ordenaPorLabel(ArrayList<Objeto> o)
    {
        Collections.sort(o, new Comparator<Objeto>()
        {
            public int compare(Objeto o1, Objeto o2)
            {
                String n1 = (o1 != null ? Integer.toString(o1.getNivel()) : "");
                String n2 = (o2 != null ? Integer.toString(o2.getNivel()) : "");
                return n1.compareTo(n2);
            }
        });
    }
    
    /**
     * Copies the last selected node in selection order. It keeps a reference to that node's widget
     * and a fresh node with the same image name, typed by the widget's simple class name. Selected
     * edges are ignored, and with no node selected the clipboard is unchanged.
     */
    public void copyObjeto()
    {   
        for(Object o : getSelectedObjects())
        {
            if(isNode(o))
            {
                objetoCopiado = (Objeto)findWidget(o);
                nodeCopiado = new ObjetoNode(((ObjetoNode)o).getNomImagem());
                nodeCopiado.setTipo(objetoCopiado.getClass().getSimpleName());
            }
        }
    }
    
    /**
     * Adds a copy of the clipboard object at (x, y) without dialogs, at level 0, taking over its
     * parent link and settings but none of its edges. Nothing happens when nothing has been
     * copied.
     */
    public void pasteObjeto(int x, int y)
    {
        String text = "";
        if(objetoCopiado != null && nodeCopiado != null)
        {
            ObjetoNode pasteNode = new ObjetoNode(nodeCopiado.getNomImagem());
            pasteNode.setTipo(nodeCopiado.getTipo());
            // Rebuild mode makes attachNodeWidget recreate the object from the copied type without
            // showing a dialog.
            novo = false;
            Objeto paste = (Objeto)addNode(pasteNode);
            paste.setPreferredLocation(paste.convertLocalToScene(new Point(x,y)));
            paste.setNivel(0);
            if(paste instanceof ClassFul)
            {
                // The parent link is shared with the original, though no edge is drawn to that
                // parent.
                paste.setParent(objetoCopiado.getParent());
                ((ClassFul)paste).setHandle(((ClassFul)objetoCopiado).getHandle());
                ((ClassFul)paste).setQdisc(((ClassFul)objetoCopiado).getQdisc());
                ((ClassFul)paste).setCdefault(((ClassFul)objetoCopiado).getCdefault());
                if(((ClassFul)paste).getQdisc().equals("prio"))
                {
                    // A pasted PRIO qdisc gets three new band classes; each is created in new mode
                    // through the "prio" image name and linked to the qdisc through SCP.
                    for (int i = 1; i <= 3; i++)
                    {
                        novo = true;
                        ObjetoNode on = new ObjetoNode("prio");
                        on.setPos(paste.getPreferredLocation());
                        Classe prio = (Classe) addNode(on);
                        prio.setBand(i);
                        // Bands go 90 pixels to the left of, in line with and 90 pixels to the
                        // right of the qdisc, and 120 below it: a qdisc at (200, 100) gets bands
                        // at x 110, 200 and 290, all at y 220.
                        if(i == 1)
                            x = on.getPos().x - 90;
                        else if(i == 2)
                            x = on.getPos().x;
                        else
                            x = on.getPos().x + 90;
                        y = on.getPos().y + 120;
                        prio.setPreferredLocation(prio.convertLocalToScene(new Point(x,y)));
                        // Each band is counted as a node too; the pasted object itself is counted
                        // at the end.
                        setNodeIDcounter(getNodeIDcounter()+1);
                        getSceneAnimator().animatePreferredLocation(prio,new Point(x, y));
                        getSCP().createConnection(paste, prio);
                    }
                }
                text = "Qdisc\n" + ((ClassFul)paste).getQdisc().toUpperCase();
            }
            else if(paste instanceof ClassLess)
            {
                paste.setParent(objetoCopiado.getParent());
                ((ClassLess)paste).setHandle(((ClassLess)objetoCopiado).getHandle());
                ((ClassLess)paste).setQdisc(((ClassLess)objetoCopiado).getQdisc());
                ((ClassLess)paste).setLimit(((ClassLess)objetoCopiado).getLimit());
                ((ClassLess)paste).setQuantum(((ClassLess)objetoCopiado).getQuantum());
                ((ClassLess)paste).setPertub(((ClassLess)objetoCopiado).getPertub());
                ((ClassLess)paste).setRate(((ClassLess)objetoCopiado).getRate());
                ((ClassLess)paste).setBurst(((ClassLess)objetoCopiado).getBurst());
                ((ClassLess)paste).setLatency(((ClassLess)objetoCopiado).getLatency());
                ((ClassLess)paste).setPeakrate(((ClassLess)objetoCopiado).getPeakrate());
                ((ClassLess)paste).setMtu(((ClassLess)objetoCopiado).getMtu());
                text = "Qdisc\n" + ((ClassLess)paste).getQdisc().toUpperCase();
            }
            else if(paste instanceof Classe)
            {
                paste.setParent(objetoCopiado.getParent());
                ((Classe)paste).setClassid(((Classe)objetoCopiado).getClassid());
                ((Classe)paste).setNomClass(((Classe)objetoCopiado).getNomClass());
                ((Classe)paste).setRate(((Classe)objetoCopiado).getRate());
                ((Classe)paste).setCeil(((Classe)objetoCopiado).getCeil());
                ((Classe)paste).setBurst(((Classe)objetoCopiado).getBurst());
                ((Classe)paste).setCburst(((Classe)objetoCopiado).getCburst());
                ((Classe)paste).setPrio(((Classe)objetoCopiado).getPrio());
                text = "Classe\n" + ((Classe)paste).getNomClass().toUpperCase();
            }
            // The rebuilt widget came without a caption, so the caption is now drawn on its
            // current image.
            paste.setImage(insertTextImage(paste.getImageWidget().getImage(), text));
            nodeIDcounter += 1;
            validate();
            repaint();
        }
    }
}
