/*
 * Node holding a qdisc name and a handle; the handle is the id that Classe and Filter print when
 * this node is their parent or target. It builds no dialog and produces an empty command.
 */
package elements;

import javax.swing.JTextField;

import org.netbeans.api.visual.widget.Scene;

public class Qdisc extends Objeto{

    protected String qdisc;
    protected String handle;
    
    //Elementos da janela de configuração
    protected JTextField jTFqdisc = new JTextField();
    protected JTextField jTFiface = new JTextField();
    protected JTextField jTFhandle = new JTextField();
    
    public Qdisc(Scene scene) {
        super(scene);
    }

    public String getQdisc() {
        return qdisc;
    }

    public void setQdisc(String qdisc) {
        this.qdisc = qdisc;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    @Override
    public void geraPainelConf() {}

    @Override
    public String geraComandosTC() {
        return "";
    }
    
    
}
