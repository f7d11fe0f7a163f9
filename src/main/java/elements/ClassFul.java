/*
 * Models a classful queueing discipline on the visual scene. It keeps the Classe objects attached
 * to it and a default class, lets the user edit them in a modal Swing dialog, and turns them into
 * a tc command line. The default is held in two forms: a resolved Classe in cdefault or a raw id
 * in auxCdefault, and getCdefaultString prefers the resolved one. geraPainelConf fills the dialog
 * from the current state, and its Salvar button calls jBsalvar, which writes the edits back, may
 * relink the component to another parent and closes the dialog. geraComandosTC reads that same
 * state, so it reflects the last save.
 */
package elements;

import frame.MaskField;
import frame.VisualScene;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.netbeans.api.visual.widget.Scene;

/**
 * Componente que representa uma classe do tipo 'Classful'.
 */
public class ClassFul extends Qdisc{

    // Variáveis de configuração do Qdisc
    private Classe cdefault;
    /**
     * Default class id as text, used while no Classe object is resolved; atualizaCdefault turns it
     * into cdefault, and both the HTB dialog row and jBsalvar keep it equal to cdefault's classid
     * once one is set. It starts empty, which geraComandosTC reads as no default.
     */
    private String auxCdefault = "";
    /**
     * Classes attached to this qdisc. getClasses returns this list itself, so callers change it
     * directly; duplicates are allowed and rmClasse drops only the first equal entry.
     */
    private ArrayList<Classe> classes = new ArrayList<Classe>();

    /**
     * Created once per component and reused on every opening, so these fields keep their text
     * between dialogs; jBsalvar reads the default field even when the HTB row was not shown.
     */
    private JTextField jTFdefault = new JTextField();
    private JTextField jTFparent = new JTextField();

    public ClassFul(Scene scene) {
        super(scene);
    }

    public void addClasse(Classe c){
        classes.add(c);
    }

    public void rmClasse(Classe c){
        classes.remove(c);
    }

    /**
     * Returns the resolved class's classid when cdefault is set, otherwise the stored text, which
     * is empty when no default was given.
     */
    public String getCdefaultString() {
        if(cdefault != null)
            return cdefault.getClassid();
        return auxCdefault;
    }

    public Classe getCdefault() {
        return cdefault;
    }

    public void setCdefault(Classe cdefault) {
        this.cdefault = cdefault;
    }

    /**
     * Call once auxCdefault is set and the target is in the scene. The lookup result is cast to
     * Classe, so a lookup returning null clears cdefault, while an id naming a non-Classe object
     * throws ClassCastException.
     */
    public void atualizaCdefault() {
        //  Busca uma Classe que possui o atributo classid igual a auxCdefault
        this.cdefault = (Classe) ((VisualScene)getScene()).getParent(this.auxCdefault);
    }

    /**
     * Only stores the text id and leaves cdefault untouched, so getCdefaultString keeps returning
     * the old class's id until atualizaCdefault runs.
     */
    public void setCdefault(String id) {
        this.auxCdefault = id;
    }
    
    public ArrayList<Classe> getClasses() {
        return classes;
    }

    /**
     * Builds a new modal dialog with absolute positioning on every call. Rows sit 25 pixels apart
     * from y = 10, and the window height is the button's y plus 55. For a sub qdisc running HTB
     * the rows are at 10, 35, 60, 85 and 110, the button at 135, and the height is 190; a root
     * qdisc of another kind has three rows and a height of 140.
     */
    @Override
    public void geraPainelConf() {
        // Atribuindo as configurações do painel
        jDconf = new JDialog(((VisualScene)getScene()).getFrame(), true);
        jDconf.setTitle("Configurações");
        jDconf.setLayout(null);
        JLabel jLabel;
        
        int y = 10;

        // Interface
        jLabel = new JLabel("Interface:");
        jLabel.setBounds(10, y, 60, 19);
        jDconf.add(jLabel);
        // Interface, handle and qdisc are read-only here; only parent and default can be edited.
        jTFiface.setText(((VisualScene)getScene()).getIface());
        jTFiface.setEditable(false);
        jTFiface.setBounds(75, y, 110, 25);
        jDconf.add(jTFiface);
        jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
        jLabel.setToolTipText("<html>Mostra a interface de rede utilizada.<br></html>");
        jLabel.setBounds(195, y + 4, 16, 16);
        jDconf.add(jLabel);
        y = jTFiface.getY() + 25;
        
        // Parent
        if(getImagemNome().equals("qdisc_sub.png")) {
            jLabel = new JLabel("Parent:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            String p = "";
            if(parent instanceof Qdisc) p = ((Qdisc) parent).getHandle();
            else if(parent instanceof Classe) p = ((Classe) parent).getClassid();
            // The document is replaced before setText so that the text lands in the new document;
            // swapping it afterwards would discard the text.
            jTFparent.setDocument(new MaskField(1));
            jTFparent.setText(p);
            jTFparent.setBounds(75, y, 110, 25);
            jDconf.add(jTFparent);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a classe/qdisc 'pai' deste componente.<br>&nbsp; - Exemplo: 1:0</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFparent.getY() + 25;
        }
        
        // Handle
        jLabel = new JLabel("Handle:");
        jLabel.setBounds(10, y, 60, 19);
        jDconf.add(jLabel);
        jTFhandle.setEditable(false);
        jTFhandle.setText(handle);
        jTFhandle.setBounds(75, y, 110, 25);
        jDconf.add(jTFhandle);
        jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
        jLabel.setToolTipText("<html>Mostra o nome do componente.<br></html>");
        jLabel.setBounds(195, y+4, 16, 16);
        jDconf.add(jLabel);
        y = jTFhandle.getY() + 25;
        
        // Qdisc
        jLabel = new JLabel("Qdisc: ");
        jLabel.setBounds(10, y, 60, 19);
        jDconf.add(jLabel);
        jTFqdisc.setText(qdisc);
        jTFqdisc.setBounds(75, y, 110, 25);
        jTFqdisc.setEditable(false);
        jDconf.add(jTFqdisc);
        jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
        jLabel.setToolTipText("<html>Mostra o tipo de disciplina de fila que será utilizado.<br></html>");
        jLabel.setBounds(195, y+4, 16, 16);
        jDconf.add(jLabel);
        y = jTFqdisc.getY() + 25;
        
        // HTB
        if("HTB".equalsIgnoreCase(qdisc)) {
        // Default
            jLabel = new JLabel("Default: ");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            // Only an HTB qdisc gets this row. A resolved class wins over the stored text, and
            // auxCdefault is synced to its classid so the two agree.
            jTFdefault.setDocument(new MaskField(1));
            if(this.cdefault != null){
                jTFdefault.setText(getCdefaultString());
                this.auxCdefault = cdefault.getClassid();
            }
            else {
                jTFdefault.setText(this.auxCdefault);
            }
            jTFdefault.setBounds(75, y, 110, 25);
            jDconf.add(jTFdefault);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a classe/qdisc default que os pacotes serão encaminhados.<br>&nbsp; - Exemplo: 2:10</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFdefault.getY() + 25;
        }        
        // Configurando os botões da tela
        JButton jBsalvar = new JButton("Salvar");
        // Only this button runs jBsalvar; closing the window any other way leaves the component as
        // it was.
        jBsalvar.setBounds(115, y, 70, 25);
        jBsalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jBsalvar(evt);
            }
        });
        jDconf.add(jBsalvar);
        y = jBsalvar.getY() + 25 + 30;        

        // Configurações
        jDconf.setBounds(1, 1, 220, y);
        jDconf.setSize(220, y);
        jDconf.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until it is disposed or closed.
        jDconf.setVisible(true);        
    }
    
    /**
     * The handle field is read-only, so handle gets back the same text the dialog showed.
     */
    public void jBsalvar(ActionEvent evt) {

        this.handle = jTFhandle.getText();

        if(!"".equals(jTFdefault.getText())) {
            // The typed id is looked up among all scene objects, and only a Classe is accepted as
            // the default.
            Objeto o = ((VisualScene)getScene()).getParent(jTFdefault.getText());
            Classe c = o instanceof Classe ? (Classe) o : null;
            // For an unknown id, or one that names a qdisc, an error is shown and the previous
            // default is kept; the dialog still closes.
            if(c != null) {
                this.cdefault = c;
                this.auxCdefault = c.getClassid();
            }
            else
                JOptionPane.showMessageDialog(jDconf, "Não foi encontrado a classe "+jTFdefault.getText()+".", "Erro", JOptionPane.ERROR_MESSAGE);
        }

        // An empty parent field leaves the current link as it is. With no parent yet, a new
        // connection is created. Otherwise the old edge is replaced only when the typed text
        // differs from the parent's label. The connection sets parent, so an unknown id or a
        // refused connection leaves the current link as it is too.
        if(getImagemNome().equals("qdisc_sub.png") && !"".equals(jTFparent.getText())) {
            if(parent == null) {
                Objeto p = ((VisualScene)getScene()).getParent(jTFparent.getText());
                if(p != null)
                    ((VisualScene)getScene()).getSCP().createConnection(p, this);
            }
            else if(!jTFparent.getText().equals(parent.getLabelWidget().getLabel())) {
                // Apagando conexão antiga
                ((VisualScene)getScene()).getSRP().setEdge(((VisualScene)getScene()).getEdge(parent, this));
                // Procurar novo parent
                Objeto p = ((VisualScene)getScene()).getParent(jTFparent.getText());
                if(p != null)
                    ((VisualScene)getScene()).getSRP().reconnect(null, p, true);
            }
        }
        // Runs after any error message as well, so the dialog closes once the checks finish.
        jDconf.dispose();
    }

    /**
     * Gera os comandos TC para o componente representado através da analise das configurações do componente.
     * @return String com os comandos TC.
     */
    @Override
    public String geraComandosTC() {
        // Starts from the scene's device. The root image adds root, handle and the lowercase kind;
        // other images add parent, handle and kind only when a parent is linked.
        String comando = "tc qdisc add dev "+((VisualScene)getScene()).getIface();
        if(getImagemNome().equals("qdisc.png")) {
            comando += " root handle "+handle+" "+qdisc.toLowerCase();
            // Only HTB takes a default: the resolved class is used when set, otherwise the stored
            // text, and an empty id adds nothing. Either id passes through the scene's getSufixo.
            if(qdisc.equalsIgnoreCase("htb")) {
                if(cdefault != null) {
                    if(!"".equals(getCdefaultString()))
                        comando += " default "+((VisualScene)getScene()).getSufixo(getCdefaultString());
                }
                else if(!"".equals(auxCdefault))
                    comando += " default "+((VisualScene)getScene()).getSufixo(auxCdefault);
            }
        }
        else {
            if(parent != null)
                comando += " parent "+getParentString()+" handle "+handle+" "+qdisc.toLowerCase();
            if(qdisc.equalsIgnoreCase("htb")) {
                if(cdefault != null) {
                    if(!"".equals(getCdefaultString()))
                        comando += " default "+((VisualScene)getScene()).getSufixo(getCdefaultString());
                }
                else if(!"".equals(auxCdefault))
                    comando += " default "+((VisualScene)getScene()).getSufixo(auxCdefault);
            }
        }
        // For example, a root HTB on eth0 with handle 1: and no default gives "tc qdisc add dev
        // eth0 root handle 1: htb".
        return comando;
    }
}
