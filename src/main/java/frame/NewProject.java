/*
 * Dialog that collects a project name, an interface string and a save location, and keeps a
 * derived XML file path shown in a read-only field. The key listeners on the name and location
 * fields, and the chooser button, each rebuild the shared path in file. newName decides whether
 * name edits still drive that path, and testExiste decides whether saving must first ask before
 * replacing an existing file. The save button checks the fields, probes that the file can be
 * created, stores the results and disposes the dialog. The caller then reads isNewProject and the
 * getters.
 */
package frame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

public class NewProject extends javax.swing.JDialog {

    /**
     * Parent frame, used as the owner of the file chooser.
     */
    private Frame visualInterface;
    /**
     * Full path of the project XML file; every path-changing handler rewrites it and mirrors it
     * into jTFlocalizacao.
     */
    private String file;
    /**
     * Interface text, set only by a successful save; null until then.
     */
    private String iface;
    private String projeto;
    /**
     * Once true, typing in the project name no longer rebuilds the path, because the location
     * field or the chooser now decides it.
     */
    private boolean newName;
    /**
     * Set only when save succeeds, so callers can tell a confirmed project from a dialog that was
     * closed.
     */
    private boolean newProject;
    /**
     * True while the current path has not yet been confirmed for overwrite, so saving must ask if
     * the file already exists.
     */
    private boolean testExiste;
    
    /** Creates new form NewProject */
    public NewProject(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: it creates the text fields and fills them from the bundle, and the lines
        // below then replace the name and location texts with defaults.
        initComponents();
        visualInterface = parent;
        projeto = "NovoProjeto";
        jTFprojectname.setText(projeto);
        jTFlocal.setText(System.getProperty("user.home"));
        
        // Joined with "/", so with a home of "/home/u" the starting path is
        // "/home/u/NovoProjeto.xml".
        file = jTFlocal.getText()+"/"+jTFprojectname.getText()+".xml";
        jTFlocalizacao.setText(file);
        newName = false;
        newProject = false;
        testExiste = true;
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        jTFprojectname = new JTextField();
        jLabel2 = new JLabel();
        jTFlocal = new JTextField();
        jTFiface = new JTextField();
        jLabel3 = new JLabel();
        jBlocalizar = new JButton();
        jBsalvar = new JButton();
        jLabel4 = new JLabel();
        jTFlocalizacao = new JTextField();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(NewProject.class, "NewProject.title")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(NewProject.class, "NewProject.jLabel1.text")); // NOI18N

        jTFprojectname.setText(NbBundle.getMessage(NewProject.class, "NewProject.jTFprojectname.text")); // NOI18N
        jTFprojectname.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTFprojectnameKeyReleased(evt);
            }
        });

        jLabel2.setText(NbBundle.getMessage(NewProject.class, "NewProject.jLabel2.text")); // NOI18N

        jTFlocal.setText(NbBundle.getMessage(NewProject.class, "NewProject.jTFlocal.text")); // NOI18N
        jTFlocal.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTFlocalKeyReleased(evt);
            }
        });

        jTFiface.setText(NbBundle.getMessage(NewProject.class, "NewProject.jTFiface.text")); // NOI18N

        jLabel3.setText(NbBundle.getMessage(NewProject.class, "NewProject.jLabel3.text")); // NOI18N

        jBlocalizar.setText(NbBundle.getMessage(NewProject.class, "NewProject.jBlocalizar.text")); // NOI18N
        jBlocalizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBlocalizarActionPerformed(evt);
            }
        });

        jBsalvar.setText(NbBundle.getMessage(NewProject.class, "NewProject.jBsalvar.text")); // NOI18N
        jBsalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBsalvarActionPerformed(evt);
            }
        });

        jLabel4.setText(NbBundle.getMessage(NewProject.class, "NewProject.jLabel4.text")); // NOI18N
        jTFlocalizacao.setEditable(false);
        jTFlocalizacao.setText(NbBundle.getMessage(NewProject.class, "NewProject.jTFlocalizacao.text")); // NOI18N

        // Horizontally, the name and interface labels share one column and the location and path
        // labels another; the search button sits right of the fields and the save button is
        // right-aligned.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jBsalvar)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel3))
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jTFiface, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                            .addComponent(jTFprojectname)))
                    .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel4))
                        .addGap(1, 1, 1)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jTFlocalizacao)
                            .addComponent(jTFlocal))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBlocalizar)
                .addGap(12, 12, 12))
        );
        // Vertically there are four baseline-aligned rows, and a stretchable gap pushes the save
        // button to the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTFprojectname, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jTFiface, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addGap(1, 1, 1)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jTFlocal, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jBlocalizar))
                .addGap(1, 1, 1)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTFlocalizacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jBsalvar)
                .addContainerGap())
        );
        pack();
    }

    private void jBlocalizarActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Salvar no diretório");
        // Starts the chooser at the current path so the user sees the proposed file.
        chooser.setSelectedFile(new File(file));
         if (chooser.showOpenDialog(visualInterface) == JFileChooser.APPROVE_OPTION) {
            // Compared with projeto, which has no extension, so picking "NovoProjeto.xml" differs
            // from "NovoProjeto" and sets newName; from then on, name edits stop rewriting the
            // path.
            if (!chooser.getSelectedFile().getName().equals(projeto)) {
                newName = true;
            }
            File f = chooser.getSelectedFile();

            if (f.exists()) {
                int yes = JOptionPane.showConfirmDialog(this, "Arquivo já existente, deseja subistituir?", "Arquivo existente", JOptionPane.YES_NO_OPTION);
                // Declining leaves file and both fields unchanged.
                if (yes != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            if(f.getUsableSpace() > f.getTotalSpace()){
                 JOptionPane.showMessageDialog(this, "Não há mais espaço livre em seu HD.", "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String arq = chooser.getSelectedFile().toString();
            // Adds the extension only when it is missing: "/tmp/rede" becomes "/tmp/rede.xml",
            // while "/tmp/rede.xml" stays as it is.
            if (arq.endsWith(".xml")) {
                file = chooser.getSelectedFile().toString();
            } else {
                file = chooser.getSelectedFile().toString()+".xml";
            }
            jTFlocal.setText(chooser.getSelectedFile().getPath());
            jTFlocalizacao.setText(file);
            // The overwrite question was already answered here, so save will not ask again for
            // this path.
            testExiste = false;
        }
    }

    private void jBsalvarActionPerformed(ActionEvent evt) {
        File f = new File(file);
        try {
            // Asks at most once per path; clearing testExiste after a yes keeps a second click
            // from asking again.
            if(testExiste && f.exists()){
                int yes = JOptionPane.showConfirmDialog(this, "Arquivo já existente, deseja subistituir?", "Arquivo existente", JOptionPane.YES_NO_OPTION);
                if (yes != JOptionPane.YES_OPTION){
                    return;
                }
                testExiste = false;
            }
            if(f.getUsableSpace() > f.getTotalSpace()){
                 JOptionPane.showMessageDialog(this, "Não há mais espaço livre em seu HD.", "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only empty text counts as missing; a field holding only spaces passes.
            if ("".equals(jTFprojectname.getText()) || "".equals(jTFiface.getText()) || "".equals(jTFlocal.getText())) {
                JOptionPane.showMessageDialog(this, "Favor preencher todos os campos.", "Erro", JOptionPane.ERROR_MESSAGE);
            } else {
                // checks that the file can be created at the chosen location
                f.createNewFile();
                f.delete();
                // The name is stored as typed, with spaces, even though the file name had its
                // spaces replaced.
                projeto = jTFprojectname.getText();
                iface = jTFiface.getText();
                newProject = true;
                // Closing here is the only route to newProject being true; an empty field or an
                // exception leaves the dialog open.
                dispose();
            }
           
        } catch (Exception e) {
            // Any exception from the probe or the checks above lands here and is reported as a
            // permission problem.
            JOptionPane.showMessageDialog(this, "Você não tem permissão para criar o arquivo " + file, "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jTFprojectnameKeyReleased(KeyEvent evt) {
        // Runs only while the path still follows the name.
        if (!newName) {
            String local = jTFlocal.getText();
            if (local.length() > 0) {
                // Avoids a doubled slash: both "/home/u/" and "/home/u" with name "rede" give
                // "/home/u/rede.xml".
                if(local.substring(local.length() -1, local.length()).equals("/"))
                    file = local + jTFprojectname.getText()+".xml";
                else
                    file = local + "/" + jTFprojectname.getText()+".xml";
            } else {
                // With an empty location the path is just "rede.xml"; its parent is then null, and
                // the File constructor below uses the name alone.
                file = jTFprojectname.getText()+".xml";
            }
            // Spaces are replaced in the file name only, so the directory stays as it is, e.g.
            // "/tmp/a_b.xml".
            file = new File(new File(file).getParent(), new File(file).getName().replaceAll(" ", "_")).getPath();
            jTFlocalizacao.setText(file);
            // A new path has not been confirmed yet, so save must check again whether it exists.
            testExiste = true;
        }
    }

    private void jTFlocalKeyReleased(KeyEvent evt) {
        // A key that leaves the location as the directory the path is in, such as Tab into the
        // field, changes nothing.
        if (!newName && new File(jTFlocal.getText()).equals(new File(file).getParentFile()))
            return;
        // Typing in the location takes the path away from the name field.
        newName = true;
        String local = jTFlocal.getText();
        if (local.length() > 0) {
            // The location text is taken as the whole path without its extension: "/home/u/rede"
            // gives "/home/u/rede.xml".
            file = local + ".xml";
        } else {
            file = jTFprojectname.getText() + ".xml";
            // Clearing the location hands control of the path back to the name field.
            newName = false;
        }
        file = new File(new File(file).getParent(), new File(file).getName().replaceAll(" ", "_")).getPath();
        jTFlocalizacao.setText(file);
        testExiste = true;
    }

    /**
     * Holds the path derived so far, whether or not the save button succeeded.
     */
    public String getFile() {
        return file;
    }

    public String getIface() {
        return iface;
    }

    /**
     * Returns "NovoProjeto" until a save stores the typed name.
     */
    public String getProjeto() {
        return projeto;
    }

    /**
     * Should be checked before trusting getIface or getProjeto.
     */
    public boolean isNewProject(){
        return newProject;
    }
    
    public static void main(String args[]) {    
        try {
            // Uses Nimbus when it is installed; otherwise the default look and feel stays in
            // place.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Look-and-feel failures are only logged, and the dialog still opens.
            Logger.getLogger(NewProject.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(NewProject.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NewProject.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(NewProject.class.getName()).log(Level.SEVERE, null, ex);
        }
 
        // Builds and shows the dialog on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                NewProject dialog = new NewProject(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window from its frame ends the program when run on its own.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private JButton jBlocalizar;
    private JButton jBsalvar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;

    private JLabel jLabel4;
    private JTextField jTFiface;
    private JTextField jTFlocal;
    private JTextField jTFlocalizacao;
    private JTextField jTFprojectname;
}
