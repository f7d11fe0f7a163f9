/*
 * Builds the main window of a Swing editor in which the user drags qdisc and class icons from two
 * palettes onto a graph canvas held by a VisualScene, then defines packet filters on a second tab.
 * The constructor lays out the widgets, creates the scene and its view, and links drag sources on
 * the palette labels to a drop target on the view, where each drop becomes a scene node; a prio
 * qdisc also gets three band classes. Most controls stay disabled until a project is created or
 * loaded, when enableComponentes turns them on. Filters live both in the scene's filter list and
 * in the filter table, and each add, edit, move and remove changes both at the same index. Saving,
 * loading, export and script generation are passed to the scene.
 */
package frame;

import elements.ClassFul;
import elements.Classe;
import elements.Filter;
import elements.Objeto;
import elements.Qdisc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The frame owns the current scene. jMInew replaces both the scene and its view with new objects,
 * so a reference taken from getScene before that still points at the replaced scene.
 */
public class VisualInterface extends JFrame {
    
    /**
     * jMInew assigns a brand new instance here, while jMIload calls load on the instance already
     * held, so the object only changes identity when a new project is started.
     */
    private VisualScene scene; // Cena do desenho gráfico
    /**
     * The component returned by scene.createView; it is shown inside jSPtela, and each time a view
     * is made it becomes the drop target for palette drags.
     */
    private JComponent view; // Painel do desenho gráfico
    /**
     * Built once in the constructor with ObjetoNode as its representation class.
     * TransferableObjecto and the drop listener compare flavors against this exact field with
     * equals, so it must be set before any drag can start.
     */
    DataFlavor dataFlavor; // Variável de interpretação do Objeto
    
    // Botões
    private JButton jBaddFilter;
    private JButton jBmoveDown;
    private JButton jBmoveUp;
    private JButton jBrmFilter;
    private JButton jBzoomIn;
    private JButton jBzoomOut;
    
    // ComboBox
    private JComboBox jCBdest;
    private JComboBox jCBproto;
    
    // Labels
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLclassSub; // CLASSE FILHA
    private JLabel jLqdiscSub; // QDISC FILHA
    private JLabel jLhelp6;
    private JLabel jLhelp1;
    private JLabel jLhelp2;
    private JLabel jLhelp3;
    private JLabel jLhelp4;
    private JLabel jLhelp5;
    private JLabel jLhelp7;
    private JLabel jLqdisc; // QDISC ROOT
    private JLabel jLclass; // CLASSE ROOT
    /**
     * This class only sets its alignment; its text is reached through getjLstatus.
     */
    private JLabel jLstatus; // STATUS DE ZOOM
    
    // ITENS
    private JMenuItem jMIdelete;
    private JMenuItem jMIeditIface;
    private JMenuItem jMIexport;
    private JMenuItem jMIload;
    private JMenuItem jMImanual;
    private JMenuItem jMInew;
    private JMenuItem jMIsave;
    private JMenuItem jMIsaveAs;
    private JMenuItem jMIselecAll;
    private JMenuItem jMIsh;
    private JMenuItem jMIsobre;
    
    // MENUS
    private JMenu jMarquivo;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    
    // BARRAS DE MENU
    private JMenuBar jMenuBar1;
    private JMenuBar jMenuBar2;
    private JMenuItem jMenuItem2;
    
    // PAINEIS
    private JPanel jPclassPaleta; // PAINEL CLASSES
    private JPanel jPconf; // PAINEL CONFIGURAÇÃO
    private JPanel jPdesenho; // PAINEL DESENHO
    private JPanel jPorigem; // PAINEL ORIGEM
    private JPanel jPfilter; // PAINEL FILTROS
    private JPanel jPdestino; // PAINEL DESTINO
    private JPanel jPqdiscPaleta; // PAINEL QDISC
    
    // BARRAS DE ROLAGENS
    private JScrollPane jSPtela;
    private JScrollPane jScrollPane;
    private JScrollPane jScrollPane1;
    
    // SEPARADORES
    private JSeparator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator7;
    
    // BOTÃO TOGGLE
    private JToggleButton jTBgrid;
    
    // CAMPOS DE TEXTO
    private JTextField jTFdIP;
    private JTextField jTFdport;
    /**
     * Display-only copy of scene.getIface, refreshed each time the filter tab is entered; the
     * value itself changes through the Editar interface menu or a new project.
     */
    private JTextField jTFiface;
    private JTextField jTFsIP;
    private JTextField jTFsport;
    
    // TABULAÇÃO PRINCIPAL
    private JTabbedPane jTPprincipal;
    
    // TABELA
    private JTable jTfilters;
    
    // BARRA DE FERRAMENTAS
    private JToolBar jToolBar1;

    /**
     * Criando uma nova interface
     */
    public VisualInterface() {
        // initComponents must run first, because every later step here uses widgets it creates.
        initComponents();
        setLocationRelativeTo(null);
        setExtendedState(Frame.MAXIMIZED_BOTH);
        // The window icon, like every icon set in initComponents, is read from the /imagens folder
        // on the classpath.
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/imagens/logo_IFSC.png")).getImage());
        // The flavor names ObjetoNode as its class, the type that TransferableObjecto carries and
        // that drop casts the transferred data back to.
        dataFlavor = new DataFlavor(ObjetoNode.class, ObjetoNode.class.getSimpleName());
        // The scene is given this frame, and initGrids draws the background grid before the view
        // exists; the toggle is then selected to match. No setActions or enableComponentes call is
        // made here, so palettes and tabs stay disabled until a project is created or opened.
        scene = new VisualScene(this);
        scene.initGrids();
        jTBgrid.setSelected(true);
        // createView yields the Swing component that renders the scene, and the scroll pane shows
        // it as its viewport.
        view = scene.createView();
        jSPtela.setViewportView(view);
        // MaskField(3) goes on both IP fields and MaskField(4) on both port fields, replacing
        // their default documents.
        jTFsIP.setDocument(new MaskField(3));
        jTFdIP.setDocument(new MaskField(3));
        jTFsport.setDocument(new MaskField(4));
        jTFdport.setDocument(new MaskField(4));
        // One DragSource serves all palette items: each child component of the qdisc and class
        // palettes gets its own copy-only recognizer and its own DragGestureListImp.
        DragSource ds = new DragSource();
        for (Component jl : jPqdiscPaleta.getComponents()) {
            ds.createDefaultDragGestureRecognizer(jl, DnDConstants.ACTION_COPY, new DragGestureListImp());
        }
        for (Component jl : jPclassPaleta.getComponents()) {
            ds.createDefaultDragGestureRecognizer(jl, DnDConstants.ACTION_COPY, new DragGestureListImp());
        }
        // Creating the listener builds a DropTarget on the view; the DropTarget holds the listener
        // and registers itself on the view, so no field needs to keep it.
        new MyDropTargetListImp(view);
    }

    /** 
     * Inicializa os componentes da interface
     */
    private void initComponents() {

        // Every widget is created in this first block and configured further down; layouts use
        // GroupLayout with fixed pixel gaps and sizes, so moving a widget means editing the
        // matching horizontal and vertical groups together.
        jScrollPane = new javax.swing.JScrollPane();
        jMenuBar2 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenu2 = new javax.swing.JMenu();
        jToolBar1 = new javax.swing.JToolBar();
        jTPprincipal = new javax.swing.JTabbedPane();
        jPdesenho = new javax.swing.JPanel();
        jPqdiscPaleta = new javax.swing.JPanel();
        jLqdisc = new javax.swing.JLabel();
        jLqdiscSub = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jPclassPaleta = new javax.swing.JPanel();
        jLclass = new javax.swing.JLabel();
        jLclassSub = new javax.swing.JLabel();
        jSPtela = new javax.swing.JScrollPane();
        jTBgrid = new javax.swing.JToggleButton();
        jBzoomOut = new javax.swing.JButton();
        jBzoomIn = new javax.swing.JButton();
        jLstatus = new javax.swing.JLabel();
        jPfilter = new javax.swing.JPanel();
        jPorigem = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jTFsIP = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLhelp4 = new javax.swing.JLabel();
        jTFsport = new javax.swing.JTextField();
        jLhelp6 = new javax.swing.JLabel();
        jPdestino = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jTFdport = new javax.swing.JTextField();
        jLhelp7 = new javax.swing.JLabel();
        jLhelp5 = new javax.swing.JLabel();
        jTFdIP = new javax.swing.JTextField();
        jBaddFilter = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTfilters = new javax.swing.JTable();
        jPconf = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTFiface = new javax.swing.JTextField();
        jCBproto = new javax.swing.JComboBox<>();
        jCBdest = new javax.swing.JComboBox<>();
        jLhelp1 = new javax.swing.JLabel();
        jLhelp2 = new javax.swing.JLabel();
        jLhelp3 = new javax.swing.JLabel();
        jBmoveUp = new javax.swing.JButton();
        jBmoveDown = new javax.swing.JButton();
        jBrmFilter = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMarquivo = new javax.swing.JMenu();
        jMInew = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        jMIsave = new javax.swing.JMenuItem();
        jMIsaveAs = new javax.swing.JMenuItem();
        jMIload = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMIsh = new javax.swing.JMenuItem();
        jMIexport = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMIeditIface = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        jMIdelete = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMIselecAll = new javax.swing.JMenuItem();
        jMenu4 = new javax.swing.JMenu();
        jMImanual = new javax.swing.JMenuItem();
        jMIsobre = new javax.swing.JMenuItem();

        jScrollPane.setPreferredSize(new java.awt.Dimension(400, 500));

        jMenu1.setText("File");
        jMenuBar2.add(jMenu1);

        jMenu2.setText("Edit");
        jMenuBar2.add(jMenu2);

        jToolBar1.setRollover(true);

        // Closing the window ends the process. The Sair menu item reuses this path by posting a
        // window-closing event rather than exiting directly.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("VisualTC");
        setMinimumSize(new java.awt.Dimension(800, 600));
        setName("VisualTC"); // NOI18N

        // The tabs start disabled, so the filter tab cannot be opened before a project exists.
        // Every tab switch goes through jTPprincipalStateChanged, which fills or clears the filter
        // form.
        jTPprincipal.setEnabled(false);
        jTPprincipal.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTPprincipalStateChanged(evt);
            }
        });

        jPqdiscPaleta.setBorder(javax.swing.BorderFactory.createTitledBorder("Qdisc"));
        jPqdiscPaleta.setLayout(new java.awt.GridBagLayout());

        jLqdisc.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/qdisc.png"))); // NOI18N
        jLqdisc.setToolTipText("Qdisc Root");
        // All four palette labels start disabled and are switched on by enableComponentes once a
        // project is created or loaded.
        jLqdisc.setEnabled(false);
        // The label name is the image file name. DragGestureListImp copies it onto the dragged
        // ObjetoNode, and jTPprincipalStateChanged compares a widget's image name with qdisc.png
        // to keep root qdiscs out of the destination list, so renaming this breaks that filter.
        jLqdisc.setName("qdisc.png"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new java.awt.Insets(11, 10, 0, 10);
        jPqdiscPaleta.add(jLqdisc, gridBagConstraints);

        jLqdiscSub.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/qdisc_sub.png"))); // NOI18N
        jLqdiscSub.setToolTipText("Qdisc Filha");
        jLqdiscSub.setEnabled(false);
        jLqdiscSub.setName("qdisc_sub.png"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 14, 10);
        jPqdiscPaleta.add(jLqdiscSub, gridBagConstraints);
        jPqdiscPaleta.add(jSeparator1, new java.awt.GridBagConstraints());

        jPclassPaleta.setBorder(javax.swing.BorderFactory.createTitledBorder("Classe"));
        jPclassPaleta.setLayout(new java.awt.GridBagLayout());

        jLclass.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/class.png"))); // NOI18N
        jLclass.setToolTipText("Classe Root");
        jLclass.setEnabled(false);
        // As with the qdisc labels, this name travels with the dragged node and identifies what
        // kind of item was dropped.
        jLclass.setName("class.png"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 10, 0, 11);
        jPclassPaleta.add(jLclass, gridBagConstraints);

        jLclassSub.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/class_sub.png"))); // NOI18N
        jLclassSub.setToolTipText("Classe Filha");
        jLclassSub.setEnabled(false);
        jLclassSub.setName("class_sub.png"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 15, 11);
        jPclassPaleta.add(jLclassSub, gridBagConstraints);

        jSPtela.setBackground(new java.awt.Color(255, 255, 255));
        jSPtela.setMinimumSize(new java.awt.Dimension(0, 0));
        jSPtela.setPreferredSize(new java.awt.Dimension(0, 0));
        jSPtela.setRequestFocusEnabled(false);

        jTBgrid.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/dots.png"))); // NOI18N
        jTBgrid.setToolTipText("Habilita/Desabilita Grade");
        // The grid toggle and both zoom buttons also start disabled and wait for
        // enableComponentes.
        jTBgrid.setEnabled(false);
        jTBgrid.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jTBgrid.setPreferredSize(new java.awt.Dimension(0, 0));
        jTBgrid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTBgridActionPerformed(evt);
            }
        });

        jBzoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/zoom_out.png"))); // NOI18N
        jBzoomOut.setToolTipText("Zoom -");
        jBzoomOut.setEnabled(false);
        jBzoomOut.setPreferredSize(new java.awt.Dimension(0, 0));
        jBzoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBzoomOutActionPerformed(evt);
            }
        });

        jBzoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/zoom_in.png"))); // NOI18N
        jBzoomIn.setToolTipText("Zoom +");
        jBzoomIn.setEnabled(false);
        jBzoomIn.setPreferredSize(new java.awt.Dimension(0, 0));
        jBzoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBzoomInActionPerformed(evt);
            }
        });

        jLstatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        // The palettes stack at the left, 96 pixels wide, with the grid and zoom buttons below
        // them at 27 pixels each; the canvas takes all remaining width and the zoom status label
        // spans the bottom at 16 pixels high.
        javax.swing.GroupLayout jPdesenhoLayout = new javax.swing.GroupLayout(jPdesenho);
        jPdesenho.setLayout(jPdesenhoLayout);
        jPdesenhoLayout.setHorizontalGroup(
            jPdesenhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPdesenhoLayout.createSequentialGroup()
                .addGroup(jPdesenhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPqdiscPaleta, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPclassPaleta, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPdesenhoLayout.createSequentialGroup()
                        .addComponent(jTBgrid, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBzoomIn, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBzoomOut, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0)
                .addComponent(jSPtela, javax.swing.GroupLayout.DEFAULT_SIZE, 930, Short.MAX_VALUE))
            .addComponent(jLstatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPdesenhoLayout.setVerticalGroup(
            jPdesenhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(jPdesenhoLayout.createSequentialGroup()
                .addGroup(jPdesenhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPdesenhoLayout.createSequentialGroup()
                        .addGap(25, 25, 25)
                        .addComponent(jPqdiscPaleta, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPclassPaleta, javax.swing.GroupLayout.PREFERRED_SIZE, 195, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 233, Short.MAX_VALUE)
                        .addGroup(jPdesenhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTBgrid, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jBzoomIn, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPdesenhoLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jBzoomOut, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSPtela, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0)
                .addComponent(jLstatus, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jPqdiscPaleta.getAccessibleContext().setAccessibleParent(this);

        // Added first, so the hierarchy canvas is tab index 0.
        jTPprincipal.addTab("Hierarquia", jPdesenho);

        jPorigem.setBorder(javax.swing.BorderFactory.createTitledBorder("Origem"));
        jPorigem.setPreferredSize(new java.awt.Dimension(260, 82));

        jLabel4.setText("IP:");

        jLabel5.setText("Porta:");

        jLhelp4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        // The help labels carry only HTML tooltips and have no listeners; hovering over the icon
        // is their whole behaviour.
        jLhelp4.setToolTipText("<html>\n"+
"      Define o endereço IP origem.<br>\n"+
"                &nbsp; - Exemplo: 203.0.113.64/26\"\n"+
"</html>");

        jLhelp6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp6.setToolTipText("<html>\n"+
"      Define o número da porta de orgem.<br>\n"+
"                &nbsp; - Exemplo: 53\n"+
"</html>");

        javax.swing.GroupLayout jPorigemLayout = new javax.swing.GroupLayout(jPorigem);
        jPorigem.setLayout(jPorigemLayout);
        jPorigemLayout.setHorizontalGroup(
            jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPorigemLayout.createSequentialGroup()
                .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5))
                .addGap(1, 1, 1)
                .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTFsIP, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                    .addComponent(jTFsport))
                .addGap(2, 2, 2)
                .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLhelp4)
                    .addComponent(jLhelp6)))
        );
        jPorigemLayout.setVerticalGroup(
            jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPorigemLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLhelp6, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPorigemLayout.createSequentialGroup()
                        .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLhelp4, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel4)
                                .addComponent(jTFsIP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(1, 1, 1)
                        .addGroup(jPorigemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jTFsport, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 24, Short.MAX_VALUE))
        );

        jPdestino.setBorder(javax.swing.BorderFactory.createTitledBorder("Destino"));
        jPdestino.setPreferredSize(new java.awt.Dimension(290, 100));

        jLabel6.setText("IP:");

        jLabel7.setText("Porta:");

        jLhelp7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp7.setToolTipText("<html>\n"+
"      Define o número da porta de destino.<br>\n"+
"                &nbsp; - Exemplo: 53\n"+
"</html>");

        jLhelp5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp5.setToolTipText("<html>\n"+
"      Define o endereço IP destino.<br>\n"+
"                &nbsp; - Exemplo: 8.8.8.8\n"+
"</html>");

        javax.swing.GroupLayout jPdestinoLayout = new javax.swing.GroupLayout(jPdestino);
        jPdestino.setLayout(jPdestinoLayout);
        jPdestinoLayout.setHorizontalGroup(
            jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPdestinoLayout.createSequentialGroup()
                .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7))
                .addGap(1, 1, 1)
                .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTFdport, javax.swing.GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
                    .addComponent(jTFdIP))
                .addGap(2, 2, 2)
                .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLhelp7)
                    .addComponent(jLhelp5)))
        );
        jPdestinoLayout.setVerticalGroup(
            jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPdestinoLayout.createSequentialGroup()
                .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLhelp5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel6)
                        .addComponent(jTFdIP)))
                .addGap(1, 1, 1)
                .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPdestinoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel7)
                        .addComponent(jTFdport, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLhelp7, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jLhelp5.getAccessibleContext().setAccessibleDescription("");

        jBaddFilter.setText("Adicionar");
        jBaddFilter.setToolTipText("Adicionar Filtro");
        jBaddFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBaddFilterActionPerformed(evt);
            }
        });

        // All six columns hold strings and none is editable, so cells change only through the form
        // and the Adicionar/Alterar button. The column order is protocol, source IP, source port,
        // destination IP, destination port, destination, which addRow and setValueAt below follow.
        jTfilters.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Protocolo", "IP Origem", "Port Origem", "IP Destino", "Port Destino", "Destino"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Columns keep their places on screen, so what the user sees lines up with the fixed
        // column order written by addRow and setValueAt.
        jTfilters.getTableHeader().setReorderingAllowed(false);
        // A double click on a row switches the form into edit mode; see jTfiltersMouseClicked.
        jTfilters.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTfiltersMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTfilters);

        jLabel1.setText("Interface:");

        jLabel2.setText("Protocolo:");

        jLabel3.setText("Destino:");

        // The interface field cannot be typed into; it is filled from the scene when the filter
        // tab opens.
        jTFiface.setEditable(false);

        // TCP is index 0, the value the form returns to after each add or edit.
        jCBproto.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "TCP", "UDP" }));

        jLhelp1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp1.setToolTipText("<html>\n"+
"                Mostra a interface que será utilizada.\n"+
"</html>");

        jLhelp2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp2.setToolTipText("<html>\n"+
"      Define o tipo de protocolo de transporte.<br>\n"+
"                &nbsp; - Exemplo: \n"+
"</html>");

        jLhelp3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/duvida2.gif"))); // NOI18N
        jLhelp3.setToolTipText("<html>\n"+
"      Define para qual Qdisc/Classe o pacote será encaminhado.\n"+
"</html>");

        javax.swing.GroupLayout jPconfLayout = new javax.swing.GroupLayout(jPconf);
        jPconf.setLayout(jPconfLayout);
        jPconfLayout.setHorizontalGroup(
            jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPconfLayout.createSequentialGroup()
                .addGap(0, 203, Short.MAX_VALUE)
                .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLhelp1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLhelp2, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLhelp3, javax.swing.GroupLayout.Alignment.TRAILING)))
            .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPconfLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2)
                        .addComponent(jLabel3))
                    .addGap(5, 5, 5)
                    .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jTFiface)
                        .addComponent(jCBproto, 0, 123, Short.MAX_VALUE)
                        .addComponent(jCBdest, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            )
        );
        jPconfLayout.setVerticalGroup(
            jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPconfLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jLhelp1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLhelp2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLhelp3)
                .addContainerGap(35, Short.MAX_VALUE))
            .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPconfLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTFiface, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGap(1, 1, 1)
                    .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCBproto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGap(1, 1, 1)
                    .addGroup(jPconfLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCBdest, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        jBmoveUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/s_cima.png"))); // NOI18N
        jBmoveUp.setToolTipText("Mover p/ cima");
        jBmoveUp.setMaximumSize(new java.awt.Dimension(17, 28));
        jBmoveUp.setMinimumSize(new java.awt.Dimension(17, 28));
        jBmoveUp.setPreferredSize(new java.awt.Dimension(0, 0));
        jBmoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBmoveUpActionPerformed(evt);
            }
        });

        jBmoveDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/s_baixo.png"))); // NOI18N
        jBmoveDown.setToolTipText("Mover p/ baixo");
        jBmoveDown.setMaximumSize(new java.awt.Dimension(19, 28));
        jBmoveDown.setPreferredSize(new java.awt.Dimension(0, 0));
        jBmoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBmoveDownActionPerformed(evt);
            }
        });

        jBrmFilter.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/lixo.png"))); // NOI18N
        jBrmFilter.setToolTipText("Excluir FIltro");
        jBrmFilter.setPreferredSize(new java.awt.Dimension(0, 0));
        jBrmFilter.setVerifyInputWhenFocusTarget(false);
        jBrmFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBrmFilterActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPfilterLayout = new javax.swing.GroupLayout(jPfilter);
        jPfilter.setLayout(jPfilterLayout);
        jPfilterLayout.setHorizontalGroup(
            jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPfilterLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPfilterLayout.createSequentialGroup()
                        .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPfilterLayout.createSequentialGroup()
                                .addGap(796, 796, 796)
                                .addComponent(jBaddFilter))
                            .addGroup(jPfilterLayout.createSequentialGroup()
                                .addComponent(jPconf, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jPorigem, javax.swing.GroupLayout.PREFERRED_SIZE, 306, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jPdestino, javax.swing.GroupLayout.PREFERRED_SIZE, 305, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 103, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jBmoveUp, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBmoveDown, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBrmFilter, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPfilterLayout.setVerticalGroup(
            jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPfilterLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPconf, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPfilterLayout.createSequentialGroup()
                        .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPorigem, javax.swing.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                            .addComponent(jPdestino, javax.swing.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(7, 7, 7)
                .addComponent(jBaddFilter)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPfilterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPfilterLayout.createSequentialGroup()
                        .addComponent(jBrmFilter, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 202, Short.MAX_VALUE)
                        .addComponent(jBmoveUp, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jBmoveDown, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(226, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE))
            )
        );

        // Added second, so the filter editor is tab index 1, the index checked by the tab listener
        // and selected by newFilter.
        jTPprincipal.addTab("Filtro", jPfilter);

        jMarquivo.setText("Arquivo");

        // Ctrl+N and Ctrl+O work from the start, unlike save, save as, script, export and the
        // Editar items, which stay disabled until a project exists.
        jMInew.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        jMInew.setText("Novo projeto");
        jMInew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMInewActionPerformed(evt);
            }
        });
        jMarquivo.add(jMInew);
        jMarquivo.add(jSeparator4);

        jMIsave.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        jMIsave.setText("Salvar");
        jMIsave.setEnabled(false);
        jMIsave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIsaveActionPerformed(evt);
            }
        });
        jMarquivo.add(jMIsave);

        jMIsaveAs.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMIsaveAs.setText("Salvar como");
        jMIsaveAs.setEnabled(false);
        jMIsaveAs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIsaveAsActionPerformed(evt);
            }
        });
        jMarquivo.add(jMIsaveAs);

        jMIload.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        jMIload.setText("Abrir projeto");
        jMIload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIloadActionPerformed(evt);
            }
        });
        jMarquivo.add(jMIload);
        jMarquivo.add(jSeparator3);

        jMIsh.setText("Gerar shell script");
        jMIsh.setEnabled(false);
        jMIsh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIshActionPerformed(evt);
            }
        });
        jMarquivo.add(jMIsh);

        jMIexport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMIexport.setText("Exportar para PNG");
        jMIexport.setEnabled(false);
        jMIexport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIexportActionPerformed(evt);
            }
        });
        jMarquivo.add(jMIexport);
        jMarquivo.add(jSeparator5);

        // Alt+F4 posts a WINDOW_CLOSING event to this frame, so leaving through the menu uses the
        // same close operation as the window's own close button.
        jMenuItem2.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        jMenuItem2.setText("Sair");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispatchEvent(new java.awt.event.WindowEvent(VisualInterface.this, java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
        jMarquivo.add(jMenuItem2);

        jMenuBar1.add(jMarquivo);

        jMenu3.setText("Editar");

        jMIeditIface.setText("Editar interface");
        jMIeditIface.setEnabled(false);
        jMIeditIface.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIeditIfaceActionPerformed(evt);
            }
        });
        jMenu3.add(jMIeditIface);
        jMenu3.add(jSeparator7);

        // The Delete key with no modifier triggers node deletion through this item once
        // enableComponentes has turned it on.
        jMIdelete.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
        jMIdelete.setText("Deletar");
        jMIdelete.setEnabled(false);
        jMIdelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIdeleteActionPerformed(evt);
            }
        });
        jMenu3.add(jMIdelete);
        jMenu3.add(jSeparator2);

        jMIselecAll.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_MASK));
        jMIselecAll.setText("Selecionar todos");
        jMIselecAll.setEnabled(false);
        jMIselecAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIselecAllActionPerformed(evt);
            }
        });
        jMenu3.add(jMIselecAll);

        jMenuBar1.add(jMenu3);

        jMenu4.setText("Ajuda");

        jMImanual.setText("Manual");
        jMImanual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMImanualActionPerformed(evt);
            }
        });
        jMenu4.add(jMImanual);

        jMIsobre.setText("Sobre");
        jMIsobre.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIsobreActionPerformed(evt);
            }
        });
        jMenu4.add(jMIsobre);

        jMenuBar1.add(jMenu4);

        // jMenuBar1, holding the Arquivo, Editar and Ajuda menus, is the bar installed on the
        // frame.
        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jTPprincipal)
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jTPprincipal, javax.swing.GroupLayout.DEFAULT_SIZE, 744, Short.MAX_VALUE))
        );

        // pack sizes the frame from these layouts; the constructor afterwards centres and
        // maximizes it.
        pack();
    }

    /**
     * Botão ATIVADO, exporta o desenho para o formato PNG.
     * @param evt
     */
    private void jMIexportActionPerformed(java.awt.event.ActionEvent evt) {
        // Export is handed entirely to the scene, which holds the drawing.
        scene.exportToPng();
    }

    /**
     * Botão ATIVADO, salva o projeto
     * @param evt
     */
    private void jMIsaveActionPerformed(java.awt.event.ActionEvent evt) {
        // The scene keeps the target file; jMInew sets it through setArquivo before its first
        // save.
        scene.save();
    }

    /**
     * Botão ATIVADO, abre o projeto
     * @param evt
     */
    private void jMIloadActionPerformed(java.awt.event.ActionEvent evt) {
        // load reports whether a project was opened. Only then are the scene actions installed and
        // the disabled controls turned on, so a cancelled or failed load leaves the window as it
        // was.
        boolean load = scene.load();
        if (load) {
            scene.setActions();
            enableComponentes();
        }
    }

    /**
     * Botão ATIVADO, seleciona todos os objetos
     * @param evt
     */
    private void jMIselecAllActionPerformed(java.awt.event.ActionEvent evt) {
        scene.selectAll();
    }

    /**
     * Botão ATIVADO, deleta todos os objetos selecionados
     * @param evt
     */
    private void jMIdeleteActionPerformed(java.awt.event.ActionEvent evt) {
        // The false argument is passed straight to the scene's deleteSelectedNodes, which decides
        // what it means.
        scene.deleteSelectedNodes(false);
    }

    /**
     * Botão ATIVADO, gera o shell script de TC.
     * @param evt
     */
    private void jMIshActionPerformed(java.awt.event.ActionEvent evt) {
        scene.geraSh();
    }

    /**
     * Botão ATIVADO, cria um novo projeto
     * @param evt
     */
    private void jMInewActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog is modal, so setVisible blocks until it closes; isNewProject then tells
        // whether the user confirmed a new project or backed out.
        NewProject novo = new NewProject(this, true);
        novo.setLocationRelativeTo(this);
        novo.setVisible(true);
        if (novo.isNewProject()) {
            // A fresh scene replaces the old one. Its grid is drawn, actions installed and
            // controls enabled before the view is created and placed in the scroll pane.
            scene = new VisualScene(this);
            scene.initGrids();
            jTBgrid.setSelected(true);
            scene.setActions();
            enableComponentes();
            view = scene.createView();
            jSPtela.setViewportView(view);
            // Clicking the canvas asks for keyboard focus for the view, so keyboard input goes to
            // it after a click.
            scene.getView().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    scene.getView().requestFocusInWindow();
                }
            });
            // The earlier drop target belongs to the replaced view, so the new view needs its own
            // listener for palette drops to work.
            new MyDropTargetListImp(view);
            // Project name, interface and file path all come from the dialog, and the new project
            // is saved to that file at once.
            scene.setProjeto(novo.getProjeto());
            scene.setIface(novo.getIface());
            scene.setArquivo(new File(novo.getFile()));
            scene.save();
        }
    }

    /**
     * Botão ATIVADO, realiza o zoom out
     * @param evt
     */
    private void jBzoomOutActionPerformed(java.awt.event.ActionEvent evt) {
        // Each click divides the factor by 1.2, the inverse of zoom in: from 1.44 one click gives
        // 1.2 and a second gives 1.0. validate makes the scene apply the new factor.
        scene.setZoomFactor(scene.getZoomFactor() / 1.2);
        scene.validate();
    }

    /**
     * Botão ATIVADO, realiza o zoom in
     * @param evt
     */
    private void jBzoomInActionPerformed(java.awt.event.ActionEvent evt) {
        // Each click multiplies the factor by 1.2, so three clicks from 1.0 give about 1.728.
        // Neither zoom handler sets an upper or lower limit.
        scene.setZoomFactor(scene.getZoomFactor() * 1.2);
        scene.validate();
    }

    /**
     * Botão ATIVADO, cria ou altera um filtro
     * @param evt
     */
    private void jBaddFilterActionPerformed(java.awt.event.ActionEvent evt) {
        // The button text is the mode flag: Adicionar creates a filter, while Alterar, set by a
        // double click on the table, edits the filter in the selected row.
        if (jBaddFilter.getText().equals("Adicionar")) {
            // The Filter constructor takes destination port and IP before source port and IP, the
            // reverse of the table's column order; both orders are filled from the same fields.
            Filter f = new Filter(jCBproto.getSelectedItem().toString(), jTFdport.getText(), jTFdIP.getText(), jTFsport.getText(), jTFsIP.getText(), scene);
            // Without a chosen destination nothing is added to list or table and an error dialog
            // is shown; the form is still reset afterwards.
            if (jCBdest.getSelectedItem() != null) {
                // getParent turns the destination text from the box into the value stored as the
                // filter's destination; addFilter resolves saved destinations the same way.
                f.setDest(scene.getParent(jCBdest.getSelectedItem().toString()));
                // Appending to the list and then to the table puts the new filter and its row at
                // the same last index.
                scene.getFiltros().add(f);
                DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
                model.addRow(new Object[]{jCBproto.getSelectedItem().toString(), jTFsIP.getText(), jTFsport.getText(), jTFdIP.getText(), jTFdport.getText(), jCBdest.getSelectedItem().toString()});
            } else {
                JOptionPane.showMessageDialog(null, "Favor selecionar um destino para este filtro.", "Erro", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Edits the filter at the selected row in place, then rewrites the six cells of that
            // same row in table column order, so list and table stay aligned; afterwards the
            // button returns to Adicionar.
            Filter f = scene.getFiltros().get(jTfilters.getSelectedRow());
            f.setProto(jCBproto.getSelectedItem().toString());
            f.setDport(jTFdport.getText());
            f.setdIP(jTFdIP.getText());
            f.setSport(jTFsport.getText());
            f.setsIP(jTFsIP.getText());
            f.setDest(scene.getParent(jCBdest.getSelectedItem().toString()));
            DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
            model.setValueAt(jCBproto.getSelectedItem().toString(), jTfilters.getSelectedRow(), 0);
            model.setValueAt(jTFsIP.getText(), jTfilters.getSelectedRow(), 1);
            model.setValueAt(jTFsport.getText(), jTfilters.getSelectedRow(), 2);
            model.setValueAt(jTFdIP.getText(), jTfilters.getSelectedRow(), 3);
            model.setValueAt(jTFdport.getText(), jTfilters.getSelectedRow(), 4);
            model.setValueAt(jCBdest.getSelectedItem().toString(), jTfilters.getSelectedRow(), 5);
            jBaddFilter.setText("Adicionar");
        }
        // The form is reset after both adding and editing, back to the first protocol and the
        // first destination, when there is one.
        jCBproto.setSelectedIndex(0);
        jTFsIP.setText("");
        jTFsport.setText("");
        jTFdIP.setText("");
        jTFdport.setText("");
        if (jCBdest.getItemCount() > 0)
            jCBdest.setSelectedIndex(0);
    }

    /**
     * Altera o estado da tabulação
     * @param evt
     */
    private void jTPprincipalStateChanged(javax.swing.event.ChangeEvent evt) {
        // Index 1 is the filter tab. On entry the destination box is rebuilt from the scene; on
        // switching to the canvas tab it is emptied and the text fields cleared, so entries never
        // pile up across visits.
        if (jTPprincipal.getSelectedIndex() == 1) {
            ArrayList<Objeto> dest = new ArrayList<>();
            // Each node's widget is examined; widgets whose image name is qdisc.png, the name
            // given to the root qdisc palette label, are left out of the destinations.
            for (ObjetoNode on : scene.getNodes()) {
                Objeto o = (Objeto) scene.findWidget(on);
                if (!"qdisc.png".equals(o.getImagemNome())) {
                    dest.add(o);
                }
            }
            // ordenaPorLabel puts the candidates in the scene's order before they are listed, so
            // the box order follows that sort rather than node order.
            scene.ordenaPorLabel(dest);
            for (Objeto o : dest) {
                // Qdiscs are listed by handle and classes by classid. A node whose id is still
                // empty is not offered, and other Objeto kinds are not listed at all.
                if (o instanceof Qdisc) {
                    if (!"".equals(((Qdisc) o).getHandle())) {
                        jCBdest.addItem(((Qdisc) o).getHandle());
                    }
                } else if (o instanceof Classe) {
                    if (!"".equals(((Classe) o).getClassid())) {
                        jCBdest.addItem(((Classe) o).getClassid());
                    }
                }
            }
            // The display-only interface field is refreshed from the scene on every entry, so a
            // change made through the Editar menu shows up here.
            jTFiface.setText(scene.getIface());
        } else {
            // Emptying the box here is what lets the next visit to the filter tab fill it again
            // without duplicates.
            jCBdest.removeAllItems();
            jTFsIP.setText("");
            jTFsport.setText("");
            jTFdIP.setText("");
            jTFdport.setText("");
        }
    }

    /**
     * Botão ATIVADO, move um filtro para uma posição acima
     * @param evt
     */
    private void jBmoveUpActionPerformed(java.awt.event.ActionEvent evt) {
        // Only a selected row above 0 moves. With row 2 selected, moveRow shifts table row 2 to
        // index 1, and rotating the two-element sublist holding filters 1 and 2 by one swaps them,
        // keeping list and table aligned; the selection then follows to row 1.
        if (jTfilters.getSelectedRow() - 1 >= 0) {
            DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
            model.moveRow(jTfilters.getSelectedRow(), jTfilters.getSelectedRow(), jTfilters.getSelectedRow() - 1);
            Collections.rotate(scene.getFiltros().subList(jTfilters.getSelectedRow() - 1, jTfilters.getSelectedRow() + 1), 1);
            ListSelectionModel selectionModel = jTfilters.getSelectionModel();
            selectionModel.setSelectionInterval(jTfilters.getSelectedRow() - 1, jTfilters.getSelectedRow() - 1);
        }
    }

    /**
     * Botão ATIVADO, move um filtro para uma posição abaixo
     * @param evt
     */
    private void jBmoveDownActionPerformed(java.awt.event.ActionEvent evt) {
        // With no row selected, getSelectedRow is -1 and nothing moves; the last row cannot move
        // lower, since the next index would equal getRowCount.
        if (jTfilters.getSelectedRow() >= 0 && jTfilters.getSelectedRow() + 1 < jTfilters.getRowCount()) {
            // With row 2 selected out of four rows, moveRow sends table row 2 to index 3, rotating
            // the sublist of filters 2 and 3 by one swaps them, and the selection moves to row 3.
            DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
            model.moveRow(jTfilters.getSelectedRow(), jTfilters.getSelectedRow(), jTfilters.getSelectedRow() + 1);
            Collections.rotate(scene.getFiltros().subList(jTfilters.getSelectedRow(), jTfilters.getSelectedRow() + 2), 1);
            ListSelectionModel selectionModel = jTfilters.getSelectionModel();
            selectionModel.setSelectionInterval(jTfilters.getSelectedRow() + 1, jTfilters.getSelectedRow() + 1);
        }
    }

    /**
     * Botão ATIVADO, exclui um filtro
     * @param evt
     */
    private void jBrmFilterActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
        // The filter and its table row are removed at the same index so both stay aligned. With
        // no row selected nothing is removed.
        if (jTfilters.getSelectedRow() >= 0) {
            scene.getFiltros().remove(jTfilters.getSelectedRow());
            model.removeRow(jTfilters.getSelectedRow());
        }
    }

    /**
     * Toggle ATIVADO, define mostra ou oculta a grade.
     * @param evt
     */
    private void jTBgridActionPerformed(java.awt.event.ActionEvent evt) {
        // Turning the grid on redraws it through initGrids; turning it off paints the scene
        // background plain white and revalidates the scene.
        if (jTBgrid.isSelected()) {
            scene.initGrids();
        } else {
            scene.setBackground(Color.WHITE);
            scene.validate();
        }
    }

    /**
     * Duplo Click na tabela, escreve os dados do filtro nas caixas de filtro.
     * @param evt
     */
    private void jTfiltersMouseClicked(java.awt.event.MouseEvent evt) {
        // Only a double click loads a row. The filter at the selected index fills the form and the
        // button switches to Alterar, the edit mode that jBaddFilterActionPerformed checks.
        if (evt.getClickCount() == 2) {
            jBaddFilter.setText("Alterar");
            Filter f = scene.getFiltros().get(jTfilters.getSelectedRow());
            jCBproto.setSelectedItem(f.getProto());
            jTFsIP.setText(f.getsIP());
            jTFsport.setText(f.getSport());
            jTFdIP.setText(f.getdIP());
            jTFdport.setText(f.getDport());
            // The destination is matched by its text, the same string the destination box lists;
            // in a non-editable box a text that is not listed leaves the selection unchanged.
            jCBdest.setSelectedItem(f.getDestString());
        }
    }

    /**
     * Botão ATIVADO, salva o projeto com outro nome
     * @param evt
     */
    private void jMIsaveAsActionPerformed(java.awt.event.ActionEvent evt) {
        scene.saveAs();
    }

    /**
     * Botão ATIVADO, edita a interface de rede do projeto
     * @param evt
     */
    private void jMIeditIfaceActionPerformed(java.awt.event.ActionEvent evt) {
        // A null answer means the dialog was cancelled, and the interface stays as it was.
        String iface = JOptionPane.showInputDialog(this, "A interface atual é: " + scene.getIface() + ".\nInforme a nova interface que deseja utilizar.", "Alterar interface", JOptionPane.INFORMATION_MESSAGE);
        if (iface != null) {
            // An empty answer shows an error and asks again, repeating until the user types some
            // text or cancels; only a non-empty answer is stored in the scene.
            while (iface != null && iface.length() <= 0) {
                JOptionPane.showMessageDialog(this, "Não é permitido valores em branco", "Erro", JOptionPane.ERROR_MESSAGE);
                iface = JOptionPane.showInputDialog(this, "A interface atual é: " + scene.getIface() + ".\nInforme a nova interface que deseja utilizar.", "Alterar interface", JOptionPane.INFORMATION_MESSAGE);
            }
            if (iface != null && !"".equals(iface)) {
                scene.setIface(iface);
            }
        }
    }

    /**
     * Botão ATIVADO, abre o manual do usuário
     * @param evt
     */
    private void jMImanualActionPerformed(java.awt.event.ActionEvent evt) {
        final JEditorPane jEPhelp = new JEditorPane();
        jEPhelp.setEditable(false);
        try {
            // The manual is read from /help/index.htm on the classpath; an IOException while
            // loading is ignored and the pane then shows nothing.
            jEPhelp.setPage(this.getClass().getResource("/help/index.htm"));
        } catch (IOException e) {
        }
        // Activated links load into the same pane, so the manual is browsed inside the dialog; a
        // link that fails to load is ignored and the current page stays.
        jEPhelp.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    try {
                        jEPhelp.setPage(e.getURL().toString());
                    } catch (IOException ex) {
                    }
                }
            }
        });
        JScrollPane jSPhelp = new JScrollPane(jEPhelp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jSPhelp.setPreferredSize(new java.awt.Dimension(800, 700));
        // The help dialog is modal, 800 by 700 and centred on the frame; setVisible blocks until
        // the user closes it.
        JDialog help = new JDialog(this, true);
        help.setBounds(0, 0, 800, 700);
        help.setTitle("Manual - VisualTC");
        help.getContentPane().add(jSPhelp, BorderLayout.CENTER);
        help.setLocationRelativeTo(this);
        help.setVisible(true);
    }

    /**
     * Botão ATIVADO, abre a tela sobre o programa
     * @param evt
     */
    private void jMIsobreActionPerformed(java.awt.event.ActionEvent evt) {
        // The About dialog is modal as well and centred on this frame.
        About about = new About(this, true);
        about.setLocationRelativeTo(this);
        about.setVisible(true);
    }

    /**
     * Limpa a tabela de filtros
     */
    public void clearFiltros() {
        // Rows are removed from the last index down, so each removal leaves the indexes still to
        // be removed unchanged; for three rows the order is 2, 1, 0. Only the table model is
        // touched here, not the scene's filter list.
        DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            model.removeRow(i);
        }
    }
    
    /**
     * Adiciona um novo filtro a lista de filtros e a grade de filtros
     * @param proto
     * @param dport
     * @param dIP
     * @param sport
     * @param sIP
     * @param dest
     */
    public void addFilter(String proto, String dport, String dIP, String sport, String sIP, String dest) {
        // Takes the same steps as the add path of jBaddFilterActionPerformed, but from given
        // strings instead of the form; the filter and its row are appended together, keeping the
        // index alignment.
        Filter f = new Filter(proto, dport, dIP, sport, sIP, scene);
        f.setDest(scene.getParent(dest));
        scene.getFiltros().add(f);
        DefaultTableModel model = (DefaultTableModel) jTfilters.getModel();
        model.addRow(new Object[]{proto, sIP, sport, dIP, dport, dest});
    }

    /**
     * Abre a lateral de filtros e escreve a classe/qdisc que pertence o filtro
     * @param id
     */
    public void newFilter(String id) {
        // Selecting tab 1 fires the tab listener, which fills the destination box, before id is
        // selected from it. If the filter tab is already showing, no change event fires and the
        // box keeps its current entries.
        jTPprincipal.setSelectedIndex(1);
        jCBdest.setSelectedItem(id);
    }
    
    /**
     * Habilita os componentes da interface a partir do momento em que um arquivo é criado ou aberto
     */
    public void enableComponentes() {
        // Turns on each control that initComponents left disabled: the file and edit menu items,
        // the tabs, the four palette labels, the grid toggle and the zoom buttons. Calling it
        // again changes nothing.
        jMarquivo.setEnabled(true);
        jMIsave.setEnabled(true);
        jMIsaveAs.setEnabled(true);
        jMIsh.setEnabled(true);
        jMIexport.setEnabled(true);
        jMenu3.setEnabled(true);
        jMIeditIface.setEnabled(true);
        jMIdelete.setEnabled(true);
        jMIselecAll.setEnabled(true);
        jTPprincipal.setEnabled(true);
        jLqdisc.setEnabled(true);
        jLqdiscSub.setEnabled(true);
        jLclass.setEnabled(true);
        jLclassSub.setEnabled(true);
        jTBgrid.setEnabled(true);
        jBzoomIn.setEnabled(true);
        jBzoomOut.setEnabled(true);
    }
    
    /**
     * @return O scroll da tela
     */
    public JScrollPane getjSPtela() {
        return jSPtela;
    }

    /**
     * @return o botão de grade do desenho
     */
    public JToggleButton getjTBgrid() {
        return jTBgrid;
    }

    /**
     * @return VisualScene
     */
    public VisualScene getScene() {
        return scene;
    }

    /**
     * @return A label de status do zoom
     */
    public JLabel getjLstatus() {
        return jLstatus;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Nimbus is applied if it is installed; otherwise the default look and feel stays. Any of
        // the listed failures is logged and startup goes on.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(VisualInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(VisualInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(VisualInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(VisualInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is built and shown on the event dispatch thread, the thread Swing components
        // must be created and used on.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new VisualInterface().setVisible(true);
            }
        });
    }

    /**
     * Interpretador do Objeto
     */
    class TransferableObjecto implements Transferable {

        /**
         * The dragged node; getTransferData returns this very instance to the drop target.
         */
        private ObjetoNode o;

        public TransferableObjecto(ObjetoNode ob) {
            o = ob;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // Only the frame's single dataFlavor is offered, and isDataFlavorSupported accepts
            // only a flavor equal to it.
            return new DataFlavor[]{dataFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(dataFlavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Any other flavor raises UnsupportedFlavorException instead of returning data.
            if (flavor.equals(dataFlavor)) {
                return o;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        /**
         * @return ObjetoNode
         */
        public ObjetoNode getO() {
            return o;
        }
    }

    /**
     * Classe de interpretação do arrastar e soltar
     */
    class DragGestureListImp implements DragGestureListener {

        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            // The cursor stays null unless the drag is a copy, and startDrag treats null as
            // default cursor handling; the recognizers are created for copy drags only.
            Cursor cursor = null;
            JLabel jLob = (JLabel) event.getComponent();
            if (event.getDragAction() == DnDConstants.ACTION_COPY) {
                cursor = DragSource.DefaultCopyDrop;
            }
            // The dragged node is built from the label's icon and its name, the image file name
            // set in initComponents, which later tells node kinds apart.
            ObjetoNode ob = new ObjetoNode(jLob.getIcon());
            ob.setNomImagem(jLob.getName());
            // startDrag wraps the node in TransferableObjecto, and the drop side reads it back
            // using dataFlavor.
            event.startDrag(cursor, new TransferableObjecto(ob));
        }
    }

    /**
     * Classe de interpretação do arrastar e soltar(mouse)
     */
    class MyDropTargetListImp extends DropTargetAdapter implements DropTargetListener {

        private DropTarget dropTarget;
        private JComponent panel;

        public MyDropTargetListImp(JComponent panel) {
            this.panel = panel;
            // The DropTarget is active at once, accepts copy drops only and registers itself on
            // the panel; with a null flavor map it uses the system default map.
            dropTarget = new DropTarget(this.panel, DnDConstants.ACTION_COPY, this, true, null);
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            // Any exception raised while handling the drop is caught and discarded below, so the
            // drop ends without a message.
            try {
                Transferable tr = event.getTransferable();
                // Drops carrying any other flavor are rejected without touching the scene.
                if (event.isDataFlavorSupported(dataFlavor)) {
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    ObjetoNode o = (ObjetoNode) tr.getTransferData(dataFlavor);
                    // The icon is centred on the cursor: a drop at (300, 200) with a 64 by 64 icon
                    // places the node at (268, 168).
                    int x = event.getLocation().x - (o.getImagem().getIconWidth() / 2);
                    int y = event.getLocation().y - (o.getImagem().getIconHeight() / 2);
                    // The scene's novo flag is set before addNode is called.
                    scene.setNovo(true);
                    o.setPos(new Point(x, y));
                    // addNode may return null; in that case the node is removed from the scene and
                    // the drop is rejected instead of completed.
                    Objeto node = (Objeto) scene.addNode(o); // Add no.
                    if (node != null) {
                        /**
                         * Objeto.setPreferredLocation() tem como finalidade de informar a nova posição em coordenadas do mundo.
                         * Objeto.convertLocalToScene() tem como finalidade de converter a coordenada local para coordenada mundial.
                         */
                        node.setPreferredLocation(node.convertLocalToScene(new Point(x, y)));
                        // The node ID counter rises by one for every node this drop creates, so a
                        // prio drop raises it by four in total.
                        scene.setNodeIDcounter(scene.getNodeIDcounter() + 1);
                        // The scene animator moves the widget to the same point that was just
                        // stored as its preferred location.
                        scene.getSceneAnimator().animatePreferredLocation(node, new Point(x, y));
                        // A classful node whose qdisc is prio gets three band classes at once,
                        // numbered 1 to 3, each connected from the new qdisc through getSCP.
                        if (node instanceof ClassFul) {
                            if (((ClassFul) node).getQdisc().equals("prio")) {
                                for (int i = 1; i <= 3; i++) {
                                    ObjetoNode on = new ObjetoNode("prio");
                                    // Each band takes the parent's stored position as its own; x
                                    // and y are reassigned below and no longer describe the
                                    // parent.
                                    on.setPos(o.getPos());
                                    Classe prio = (Classe) scene.addNode(on); // Add no.
                                    prio.setBand(i);
                                    if (i == 1) {
                                        // Bands sit 120 pixels below the parent, at 90 to the
                                        // left, straight below and 90 to the right; from a parent
                                        // at (268, 168) they land at (178, 288), (268, 288) and
                                        // (358, 288).
                                        x = on.getPos().x - 90;
                                    } else if (i == 2) {
                                        x = on.getPos().x;
                                    } else {
                                        x = on.getPos().x + 90;
                                    }
                                    y = on.getPos().y + 120;
                                    prio.setPreferredLocation(prio.convertLocalToScene(new Point(x, y)));
                                    scene.setNodeIDcounter(scene.getNodeIDcounter() + 1);
                                    scene.getSceneAnimator().animatePreferredLocation(prio, new Point(x, y));
                                    scene.getSCP().createConnection(node, prio); // Add connection
                                }
                            }
                        }
                        // Scene and panel are revalidated and repainted before the drop is
                        // reported as complete.
                        scene.validate();
                        scene.repaint();
                        panel.validate();
                        event.dropComplete(true);
                    } else {
                        scene.removeNode(o);
                        event.rejectDrop();
                    }
                } else {
                    event.rejectDrop();
                }
            } catch (Exception e) {
            }
        }
    }
}
