/*
 * Models a classless queueing discipline (PFIFO, SFQ or TBF) on the visual scene, with its numeric
 * options held as plain ints that start at 0. geraPainelConf builds a modal dialog showing only
 * the options of the current kind, and it treats any kind other than PFIFO and SFQ as TBF. Its
 * Salvar button calls jBsalvar, which parses the fields back into the ints, may relink the
 * component to another parent and closes the dialog. geraComandosTC then turns the saved values
 * into one tc command line, leaving out any option that is zero or negative. The text fields are
 * object fields reused across openings, so they carry text from one dialog to the next save.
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
import javax.swing.JTextField;

import org.netbeans.api.visual.widget.Scene;

/**
 * Componente que representa uma classe do tipo 'Classless'.
 */
public class ClassLess extends Qdisc{

    // Configurações do Qdisc
    private int limit;            // Número de pacotes que a fila podera conter
    private int quantum;          // Quantidade de dados que será fornecido por turno para o cliente
    private int pertub;           // Intervalo que um algoritmo de peturbação é usado para mudar a função hash usada para determinar o curso.
    private int rate;             // Taxa de transferência média máxima do Qdisc TBF.
    private int burst;            // Tamanho máximo de picos que a fila permite ser transmitida em um curto período de tempo.
    private int latency;          // Tempo máximo que o pacote pode permanecer na fila do TBF.
    private int peakrate;         // Velocidade máxima em que rajadas podem ser enviados.
    private int mtu;              // Tamanho mínimo do pacote acima da qual a taxa de pico não tem efeito
    
    /**
     * One field per option, created once and reused. jBsalvar parses all eight, whichever dialog
     * was shown: a field holds the text it was last given, starting empty, and an empty field is
     * skipped.
     */
    private JTextField jTFlimit = new JTextField();
    private JTextField jTFquantum = new JTextField();
    private JTextField jTFpertub = new JTextField();
    private JTextField jTFrate = new JTextField();
    private JTextField jTFburst = new JTextField();
    private JTextField jTFlatency = new JTextField();
    private JTextField jTFpeakrate = new JTextField();
    private JTextField jTFmtu = new JTextField();
    private JTextField jTFparent = new JTextField();

    public ClassLess(Scene scene) {
        super(scene);
    }

    /**
     * Getters and setters pass values through unchecked; setters accept zero or negatives, which
     * geraComandosTC treats as unset and omits.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getQuantum() {
        return quantum;
    }

    public void setQuantum(int quantum) {
        this.quantum = quantum;
    }

    public int getPertub() {
        return pertub;
    }

    public void setPertub(int pertub) {
        this.pertub = pertub;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getBurst() {
        return burst;
    }

    public void setBurst(int burst) {
        this.burst = burst;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public int getPeakrate() {
        return peakrate;
    }

    public void setPeakrate(int peakrate) {
        this.peakrate = peakrate;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Builds a new modal dialog with absolute positioning on every call. Each row moves y to its
     * field's y plus 25, and the height is the button's y plus 55. A root TBF has rows at 10
     * through 185, the button at 210 and a height of 265. A sub PFIFO has rows at 10, 35, 60, 85
     * and 110, the button at 135 and a height of 190.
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
            // The document is replaced before setText so that the text lands in the new document
            // rather than being discarded.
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
        // Handle, interface and qdisc kind are read-only; only the parent and the kind's options
        // can be edited.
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
        jLabel.setToolTipText("<html>Mostra tipo de disciplina de fila que será utilizado.<br></html>");
        jLabel.setBounds(195, y+4, 16, 16);
        jDconf.add(jLabel);
        y = jTFqdisc.getY() + 25;
        
        // Pfifo
        if("PFIFO".equalsIgnoreCase(qdisc)) {
            // Limit
            jLabel = new JLabel("Limit: ");
            // PFIFO shows only the queue limit.
            jLabel.setBounds(10, y, 110, 19);
            jDconf.add(jLabel);
            jTFlimit.setDocument(new MaskField(2));
            // Integer.toString never yields empty text, so every field shown here is parsed on
            // save; an unset option appears as 0 and is saved back as 0.
            jTFlimit.setText(Integer.toString(limit));
            jTFlimit.setBounds(75, y, 110, 25);
            jDconf.add(jTFlimit);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define o tamanho máximo da fila.<br>&nbsp; - Exemplo: 10 (em pacotes)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFlimit.getY() + 25;

        }
        // SFQ
        else if("SFQ".equalsIgnoreCase(qdisc)) {
            // Quantum
            jLabel = new JLabel("Quantum:");
            // SFQ shows quantum and then pertub; the command writes them in the opposite order.
            jLabel.setBounds(10, y, 70, 19);
            jDconf.add(jLabel);
            jTFquantum.setDocument(new MaskField(2));
            jTFquantum.setText(Integer.toString(quantum));
            jTFquantum.setBounds(75, y, 110, 25);
            jDconf.add(jTFquantum);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Determina a quantidade de pacotes removidos da fila SFQ por interação. <br>Valor padrão 1 = maximum sized packet (MTU-sized).<br>&nbsp; - Exemplo: 1</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFquantum.getY() + 25;
            // Pertub
            jLabel = new JLabel("Pertub:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            jTFpertub.setDocument(new MaskField(2));
            jTFpertub.setText(Integer.toString(pertub));
            jTFpertub.setBounds(75, y, 110, 25);
            jDconf.add(jTFpertub);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define o intervalo em segundos para a fila de algoritmo de pertubação.<br>&nbsp; - Exemplo: 10 (segundos)</html>");
            jLabel.setBounds(195, y, 16, 16);
            jDconf.add(jLabel);
            y = jTFpertub.getY() + 25;
        }
        // TBF (valor padrão)
        else {
            // Rate
            jLabel = new JLabel("Rate:");
            // Every kind that is neither PFIFO nor SFQ gets these five rows. geraComandosTC,
            // however, writes them only when the kind is TBF, ignoring case.
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            jTFrate.setDocument(new MaskField(2));
            jTFrate.setText(Integer.toString(rate));
            jTFrate.setBounds(75, y, 110, 25);
            jDconf.add(jTFrate);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a taxa máxima deste componente.<br>&nbsp; - Exemplo: 100 (kbps)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFrate.getY() + 25;
            // Burst
            jLabel = new JLabel("Burst:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            jTFburst.setDocument(new MaskField(2));
            jTFburst.setText(Integer.toString(burst));
            jTFburst.setBounds(75, y, 110, 25);
            jDconf.add(jTFburst);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define o tamanho do balde, para controlar a duração das rajadas.<br>&nbsp; - Exemplo: 1500 (bytes)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFburst.getY() + 25;
            // Latency
            jLabel = new JLabel("Latency:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            jTFlatency.setDocument(new MaskField(2));
            jTFlatency.setText(Integer.toString(latency));
            jTFlatency.setBounds(75, y, 110, 25);
            jDconf.add(jTFlatency);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define o tempo máximo que o pacote fica na fila aguardando uma ficha.<br>&nbsp; - Exemplo: 70 (ms)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFlatency.getY() + 25;
            // Peakrate
            jLabel = new JLabel("Peakrate:");
            jLabel.setBounds(10, y, 70, 19);
            jDconf.add(jLabel);
            jTFpeakrate.setDocument(new MaskField(2));
            jTFpeakrate.setText(Integer.toString(peakrate));
            jTFpeakrate.setBounds(75, y, 110, 25);
            jDconf.add(jTFpeakrate);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a taxa de pico máxima para as rajadas.<br>&nbsp; - Exemplo: 1000 (kbps)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFpeakrate.getY() + 25;
            // MTU
            jLabel = new JLabel("Mtu:");
            jLabel.setBounds(10, y, 60, 19);
            jDconf.add(jLabel);
            jTFmtu.setDocument(new MaskField(2));
            jTFmtu.setText(Integer.toString(mtu));
            jTFmtu.setBounds(75, y, 110, 25);
            jDconf.add(jTFmtu);
            jLabel = new JLabel(new ImageIcon(this.getClass().getResource("/imagens/duvida2.gif")));
            jLabel.setToolTipText("<html>Define a quantidade mínimas de bytes contabilizada por pacote. Geralmente, utiliza-se MTU como 1500.<br>&nbsp; - Exemplo: 1500 (bytes)</html>");
            jLabel.setBounds(195, y+4, 16, 16);
            jDconf.add(jLabel);
            y = jTFmtu.getY() + 25;
        }
        // Configurando os botões da tela
        JButton jBsalvar = new JButton("Salvar");
        // Only this button saves; closing the window any other way leaves every value unchanged.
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
     * Reads the dialog back in field order. Integer.parseInt throws NumberFormatException for text
     * that is not a whole number within int range. That skips the later fields and the parent
     * update and leaves the dialog open, while options parsed before the failing field keep their
     * new values.
     */
    public void jBsalvar(ActionEvent evt) {

        // The handle field is read-only, so handle gets back the text it already had.
        this.handle = jTFhandle.getText();

        // An empty field keeps the previous value, so clearing a field does not reset it. Typing 0
        // does reset it, and 0 then drops the option from the command.
        if(!"".equals(jTFlimit.getText()))          limit = Integer.parseInt(jTFlimit.getText());
        if(!"".equals(jTFquantum.getText()))        quantum = Integer.parseInt(jTFquantum.getText());
        if(!"".equals(jTFpertub.getText()))         pertub = Integer.parseInt(jTFpertub.getText());
        if(!"".equals(jTFrate.getText()))           rate = Integer.parseInt(jTFrate.getText());
        if(!"".equals(jTFburst.getText()))          burst = Integer.parseInt(jTFburst.getText());
        if(!"".equals(jTFlatency.getText()))        latency = Integer.parseInt(jTFlatency.getText());
        if(!"".equals(jTFpeakrate.getText()))       peakrate = Integer.parseInt(jTFpeakrate.getText());
        if(!"".equals(jTFmtu.getText()))            mtu = Integer.parseInt(jTFmtu.getText());
        
        // An empty parent field leaves the current link as it is. With no parent yet, a new
        // connection is created. Otherwise the old edge is replaced only when the typed text
        // differs from the parent's label. The connection sets parent, so an unknown id or a
        // refused connection leaves the current link as it is too.
        if(getImagemNome().equals("qdisc_sub.png") && !"".equals(jTFparent.getText())) {
            // With no parent yet, the typed id is looked up and a connection is requested; an id
            // that matches no scene object does nothing.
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
        // Reached only when every non-empty field parsed.
        jDconf.dispose();        
    }

     /**
     * Gera os comandos TC para o componente representado através da analise das configurações do componente.
     * @return String com os comandos TC.
     */
    @Override
    public String geraComandosTC() {
        // Parts are appended in a fixed order: device, optional root, optional parent, handle and
        // lowercase kind, then the kind's options.
        String comando = "tc qdisc add dev "+((VisualScene)getScene()).getIface();
        if(getImagemNome().equals("qdisc.png")) {
            comando += " root";
        }
        // The parent clause depends only on a parent being linked, not on the image.
        if(parent != null)
            comando += " parent "+getParentString();

        // Handle and kind are always appended, whatever the image or parent.
        comando += " handle "+handle+" "+qdisc.toLowerCase();

        if(qdisc.equalsIgnoreCase("PFIFO")) {
            // With limit 10 this adds " pfifo limit 10"; with limit 0 the kind stands alone.
            if(limit > 0)           comando += " limit "+limit;
        } else if(qdisc.equalsIgnoreCase("SFQ")) {
            // The keyword is spelled perturb, and it comes before quantum. For example, pertub 10
            // and quantum 1 give " sfq perturb 10 quantum 1".
            if(pertub > 0)          comando += " perturb "+pertub;
            if(quantum > 0)         comando += " quantum "+quantum;
        } else if(qdisc.equalsIgnoreCase("TBF")) {
            // rate and peakrate get a "kbit" suffix, latency gets "ms", and burst and mtu, in bytes,
            // are left bare. For example, rate 100, burst 10 and latency 70 give " rate 100kbit
            // burst 10 latency 70ms".
            if(rate > 0)            comando += " rate "+rate+"kbit";
            if(burst > 0)           comando += " burst "+burst;
            if(latency > 0)         comando += " latency "+latency+"ms";
            if(peakrate > 0)        comando += " peakrate "+peakrate+"kbit";
            if(mtu > 0)             comando += " mtu "+mtu;
        }
        // A root TBF on eth0 with handle 1:, rate 100, burst 1500, latency 70 and the rest 0
        // yields "tc qdisc add dev eth0 root handle 1: tbf rate 100kbit burst 1500 latency 70ms".
        return comando;
    }
}
