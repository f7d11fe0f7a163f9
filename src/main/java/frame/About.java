/*
 * Builds the Sobre dialog: the owner frame's title is shown as a centred label with a Fechar
 * button below it, and clicking the button disposes the dialog.
 */
package frame;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal dialog of Ajuda > Sobre, showing the owner frame's title and a button that closes it.
 */
public class About extends JDialog {

    public About(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Sobre");
        // The title is read once here, so a later change to the frame's title is not shown, and a
        // null parent throws at this call.
        JLabel jLnome = new JLabel(parent.getTitle(), SwingConstants.CENTER);
        jLnome.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 40, 20, 40));
        getContentPane().add(jLnome, BorderLayout.CENTER);
        JButton jBfechar = new JButton("Fechar");
        jBfechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel jPbotoes = new JPanel();
        jPbotoes.add(jBfechar);
        getContentPane().add(jPbotoes, BorderLayout.SOUTH);
        // pack sizes the dialog to the padded label and the button row; the constructor never
        // shows it, so the caller must.
        pack();
    }
}
