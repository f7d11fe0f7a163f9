/*
 * Models a traffic-control class node on the visual scene, which is edited through a modal dialog
 * and turned into one tc class command. geraPainelConf builds the dialog from the stored fields,
 * reusing the same text fields each time, and its Salvar button calls jBsalvar. jBsalvar copies
 * the fields back, rewires the parent edge through the scene's connect and reconnect providers,
 * checks rate against what the parent still has free, and closes the dialog. A class named prio
 * shows only its classid and discipline; other classes also edit parent, rate and ceil, and a
 * class_sub image adds burst, cburst and prio. geraComandosTC later reads the stored values.
 */
package elements;

import frame.MaskField;
import frame.VisualScene;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.netbeans.api.visual.widget.Scene;

public class Classe extends Objeto { 

    /**
     * Discipline name, "htb" by default; the value "prio" switches the dialog to a two-row
     * read-only form and makes jBsalvar keep only classid and name.
     */
    private String nomClass = "htb";
    private String classid;
    /**
     * geraComandosTC prints rate and ceil with a kbit suffix and burst and cburst as bare numbers;
     * any of these at zero or below is left out of the command.
     */
    private int rate;
    private int ceil;
    private int burst;
    private int cburst;
    private int prio;
    private int band;
    
    private Qdisc qdisc;
    
         
    //Elementos da janela de configuração
    private JTextField jTFiface = new JTextField();
    /**
     * These text fields are created once per Classe and added to every new dialog, so they keep
     * their last text between openings; jBsalvar reads them even when the current branch did not
     * show them.
     */
    private JTextField jTFparent = new JTextField();
    private JTextField jTFclassid = new JTextField();
    /**
     * Created in the constructor rather than inline, but with the same lifetime as the fields
     * above.
     */
    private JTextField jTFrate;
    private JTextField jTFceil;
    private JTextField jTFburst;
    private JTextField jTFcburst;
    private JTextField jTFprio;
    private JTextField jTFnomClass = new JTextField();

    public Classe(Scene scene) {
        super(scene);
        this.jTFrate = new JTextField();
        this.jTFceil = new JTextField();
        this.jTFburst = new JTextField();
        this.jTFcburst = new JTextField();
        this.jTFprio = new JTextField();
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getCeil() {
        return ceil;
    }

    public void setCeil(int ceil) {
        this.ceil = ceil;
    }

    public int getBurst() {
        return burst;
    }

    public void setBurst(int burst) {
        this.burst = burst;
    }

    public int getCburst() {
        return cburst;
    }

    public void setCburst(int cburst) {
        this.cburst = cburst;
    }

    public int getPrio() {
        return prio;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public Qdisc getQdisc() {
        return qdisc;
    }

    public void setQdisc(Qdisc qdisc) {
        this.qdisc = qdisc;
    }

    public String getNomClass() {
        return nomClass;
    }

    /**
     * Setting "prio" changes which rows geraPainelConf builds and what jBsalvar saves; the value
     * must not be null, because geraPainelConf calls equals on it.
     */
    public void setNomClass(String nomClass) {
        this.nomClass = nomClass;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }
        
    //====================================================================================================================
    
    public void geraPainelConf(){
        // Modal dialog owned by the scene's frame, so setVisible(true) at the end blocks until
        // jBsalvar disposes it; the null layout means every component is placed by setBounds.
        this.jDconf = new JDialog(((VisualScene)getScene()).getFrame(), true);
        this.jDconf.setTitle("Configurações");
        this.jDconf.setLayout(null);          

        //Verificando se a classe utilizada será
        //Prio ou subclass.
        int y = 10;
        if(nomClass.equals("prio")){
            JLabel jLabel = new JLabel("Classid:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel); 

            // Read-only here; classid only changes through setClassid, and jBsalvar copies this
            // text back unchanged.
            jTFclassid.setText(classid); 
            jTFclassid.setEditable(false);
            jTFclassid.setBounds(75, y, 110, 25);
            jDconf.add(jTFclassid);

            //Mensagem explicativa sobre o campo Classid
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Mostra o nome do componente.<br></html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================

            y = this.jTFclassid.getY()+25;

            jLabel = new JLabel("Disciplina de fila: ");
            jLabel.setBounds(10, y, 110, 19);
            jDconf.add(jLabel); 

            jTFnomClass.setText(nomClass); 
            jTFnomClass.setBounds(125, y, 60, 25);
            jTFnomClass.setEditable(false);
            jDconf.add(jTFnomClass);

            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Mostra o tipo de disciplina de fila que será utilizado.<br></html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel); 

            //----------------------------------------------------------------------------------------------
            y = this.jTFnomClass.getY()+25;
        }else{  
            //Label para o campo iface
            JLabel jLabel = new JLabel("Interface:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel); 

            //Componente para a interface
            jTFiface.setText(((VisualScene)getScene()).getIface()); 
            jTFiface.setEditable(false);
            jTFiface.setBounds(75, y, 110, 25);
            jDconf.add(jTFiface);

            //Mensagem explicativa sobre o campo Iface
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Mostra a interface de rede utilizada.<br></html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================
            y = this.jTFiface.getY()+25;

            //Label para o campo parent
            jLabel = new JLabel("Parent:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);

            //Componente para a parent
            String p = "";
            if(parent instanceof Qdisc){
                p = ((Qdisc) parent).getHandle();
            }else if(parent instanceof Classe) {
                p = ((Classe) parent).getClassid();
            }

            // setDocument replaces the field's model and its text, so it must come before setText
            // or the shown value would be lost.
            jTFparent.setDocument(new MaskField(1));
            jTFparent.setText(p);
            jTFparent.setBounds(75, y, 110, 25);
            jDconf.add(jTFparent);

            //Mensagem explicativa sobre o campo parent
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a classe/qdisc 'pai' deste componente.<br>&nbsp; - Exemplo: 1:0</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================

            y = this.jTFparent.getY()+25;

            jLabel = new JLabel("Classid:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);

            this.jTFclassid.setText(classid);
            this.jTFclassid.setEditable(false);
            this.jTFclassid.setBounds(75, y, 110, 25);
            jDconf.add(this.jTFclassid);
 
            //Mensagem explicativa sobre o campo Classid
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Mostra o nome do componente.<br></html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================

            y = this.jTFclassid.getY()+25;

            jLabel = new JLabel("Disciplina de fila: ");
            jLabel.setBounds(10, y, 110, 19);
            jDconf.add(jLabel); 

            this.jTFnomClass.setText(nomClass); 
            this.jTFnomClass.setBounds(125, y, 60, 25);
            this.jTFnomClass.setEditable(false);
            jDconf.add(this.jTFnomClass);

            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Mostra o tipo de disciplina de fila que será utilizado.<br></html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel); 

            //==========================================================================================
            y = this.jTFnomClass.getY()+25;

            jLabel = new JLabel("Rate:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);

            // An unset rate shows as 0, since the int is formatted directly.
            this.jTFrate.setDocument(new MaskField(2));
            this.jTFrate.setText(Integer.toString(rate));
            this.jTFrate.setBounds(75, y, 110, 25);
            jDconf.add(this.jTFrate);
            
            //Mensagem explicativa sobre o campo Rate
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a taxa máxima deste componente.<br>&nbsp; - Exemplo: 100 (kbps)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================
            
            y = this.jTFrate.getY()+25;

            jLabel = new JLabel("Ceil:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);

            this.jTFceil.setDocument(new MaskField(2));
            this.jTFceil.setText(Integer.toString(ceil));
            this.jTFceil.setBounds(75, y, 110, 25);
            jDconf.add(this.jTFceil);

            //Mensagem explicativa sobre o campo Ceil
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a taxa máxima de pico deste componente.<br>&nbsp; - Exemplo: 150 (kbps)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);

            //==========================================================================================

            y = this.jTFceil.getY()+25;

            // Burst, cburst and prio rows appear only for the class_sub image; for other images
            // these fields are not shown, but jBsalvar still parses their text, which is empty
            // until they have been shown once.
            if("class_sub.png".equals(this.getImagemNome())){

                jLabel = new JLabel("Burst:");
                jLabel.setBounds(10, y, 60, 19);
                jDconf.add(jLabel);

                this.jTFburst.setDocument(new MaskField(2));
                this.jTFburst.setText(Integer.toString(burst));
                this.jTFburst.setBounds(75, y, 110, 25);
                jDconf.add(this.jTFburst);

                //Mensagem explicativa sobre o campo Burst
                jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
                jLabel.setToolTipText("<html>Define a quantidade máxima de bytes que pode ser enviada na taxa Ceil.<br>&nbsp; - Exemplo: 150 (bytes)</html>");
                jLabel.setBounds(195, y+4, 16, 16);
                jDconf.add(jLabel);

                //====================================================================================================

                y = this.jTFburst.getY()+25;

                jLabel = new JLabel("CBurst:");
                jLabel.setBounds(10, y, 60, 19);
                jDconf.add(jLabel);

                this.jTFcburst.setDocument(new MaskField(2));
                this.jTFcburst.setText(Integer.toString(cburst));
                this.jTFcburst.setBounds(75, y, 110, 25);
                jDconf.add(this.jTFcburst);

                //Mensagem explicativa sobre o campo cBurst
                jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
                jLabel.setToolTipText("<html>Define a quantidade máxima de bytes que pode ser enviada na taxa da Interface.<br>&nbsp; - Exemplo: 150 (bytes)</html>");
                jLabel.setBounds(195, y+4, 16, 16);
                jDconf.add(jLabel);

                //==========================================================================================

                y = this.jTFcburst.getY()+25;

                jLabel = new JLabel("Prio:");
                jLabel.setBounds(10, y, 60, 19);
                jDconf.add(jLabel);

                this.jTFprio.setDocument(new MaskField(2));
                this.jTFprio.setText(Integer.toString(prio));
                this.jTFprio.setBounds(75, y, 110, 25);
                jDconf.add(this.jTFprio);

                //Mensagem explicativa sobre o campo Prio
                jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
                jLabel.setToolTipText("<html>Define a priodade desta Classe. Sendo 0 a de maior.<br>&nbsp; - Exemplo: 0</html>");
                jLabel.setBounds(195, y+4, 16, 16);
                jDconf.add(jLabel);

                //Atualizando posição do campo prio.
                y = this.jTFprio.getY()+25;
            }
        }

        //BOTÃO SALVAR
        JButton jBsalvar = new JButton("Salvar");
        // The button takes the next free row; with only the two prio rows it lands at y 60.
        jBsalvar.setBounds(115, y, 70, 25);
            jBsalvar.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                jBsalvar(e);
            }
        });
        this.jDconf.add(jBsalvar);

        // Dialog height is the button row plus 55; for example the prio form gives 60+55 = 115,
        // and a full class_sub form gives 235+55 = 290.
        y = jBsalvar.getY()+25+30;

        this.jDconf.setBounds(1, 1, 220, y);
        this.jDconf.setSize(220, y);
        // A null reference centres the dialog on the screen.
        this.jDconf.setLocationRelativeTo(null);
        this.jDconf.setVisible(true);

    }

    /**
     * Salvar handler: it writes the text fields back into this object, updates the parent link in
     * the scene, and closes the dialog in every path that reaches the end.
     */
    public void jBsalvar(ActionEvent evt){
        
        this.classid = jTFclassid.getText();
        this.nomClass = jTFnomClass.getText();
        
        // For a prio class, only classid and name are saved and all other fields are ignored.
        if(!"prio".equals(this.nomClass)){            

            // Empty text leaves the stored value as it was; only non-empty text is parsed.
            if(!"".equals(jTFceil.getText()))
                this.ceil = Integer.parseInt(jTFceil.getText());

            if(!"".equals(jTFburst.getText()))
                this.burst = Integer.parseInt(jTFburst.getText());

            if(!"".equals(jTFcburst.getText()))
                this.cburst = Integer.parseInt(jTFcburst.getText());
            
            if(!"".equals(jTFprio.getText()))
                this.prio = Integer.parseInt(jTFprio.getText());
            
            //Atualizando Parent=========================================================================================  
            if(!"".equals(jTFparent.getText())){
                // With no parent yet, the typed id is resolved through the scene and a connection
                // is drawn only if the lookup finds something. The connection sets parent, so a
                // refused one leaves it as it was.
                if( parent == null ){  
                    
                    Objeto p = ((VisualScene)getScene()).getParent(jTFparent.getText());
                    
                    if( p != null ) ((VisualScene)getScene()).getSCP().createConnection(p, this);
                    
                } else if(!jTFparent.getText().equals(parent.getLabelWidget().getLabel())){

                    ((VisualScene)getScene()).getSRP().setEdge(((VisualScene)getScene()).getEdge(parent, this));

                    // This runs only when the typed text differs from the current parent's label.
                    // The old edge is handed to the reconnect provider, so it can be moved to the
                    // new parent, which the reconnect sets. If the lookup returns null, or the
                    // reconnect is refused, parent and the edge stay as they were.
                    Objeto p = ((VisualScene)getScene()).getParent(jTFparent.getText());
                    
                    if (p != null) {
                        ((VisualScene)getScene()).getSRP().reconnect(null,p,true);
                    }
              }
            }          
            //========================================================================================================

            if(!"".equals(jTFrate.getText())){

                if(parent != null) {

                    // For a subclass, the typed rate must not exceed r from calcRateDisp for the
                    // parent and this class; for example, with r = 60, typing 80 shows the error
                    // and keeps the old rate, while typing 60 is stored.
                    if(getImagemNome().equals("class_sub.png")){

                        int r = ((VisualScene)this.getScene()).calcRateDisp((Classe)parent,this);
                        int rate = Integer.parseInt(jTFrate.getText());

                        if ( rate <= r ) {                        
                            this.rate = rate;
                        }else{

                            JOptionPane.showMessageDialog(this.jDconf, 
                                    "A soma das taxas ultrapassou a taixa disponível da classe pai "+getParentString()+".\n"+
                                    "Valor de Rate disponível: "+r, "Erro",JOptionPane.ERROR_MESSAGE);

                        }

                    }else{
                        
                        this.rate = Integer.parseInt(jTFrate.getText());                    
                    }
                }
            }            
        }
        // Also runs after a rejected rate, so the dialog closes and the rejected value is dropped.
        this.jDconf.dispose();
    }
    //====================================================================================================================
        
    public String geraComandosTC(){
        // Example: with interface eth0, parent 1:0, classid 1:10, name HTB, rate 100 and ceil 150,
        // the result is "tc class add dev eth0 parent 1:0 classid 1:10 htb rate 100kbit ceil
        // 150kbit".
        String comando = "tc class add dev "+((VisualScene)getScene()).getIface();
        if(parent != null)
            comando += " parent "+getParentString()+" classid "+classid+" "+nomClass.toLowerCase();
        if(rate > 0)
            comando += " rate "+rate+"kbit";
        if(ceil > 0) 
            comando += " ceil "+ceil+"kbit";
        if(burst > 0)
            comando += " burst "+burst;
        if(cburst > 0)
            comando += " cburst "+cburst;
        if(prio > 0)
            comando += " prio "+prio;

        return comando;
    }
}
