package rentevan.js.datareader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.measure.quantity.Dimensionless;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * A modal dialog that asks the user to choose parameters from a data set. The set's first case
 * stands for all of its cases.
 */
public class SelectParamsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The set the parameters are chosen from.
     */
    private final DataSet data;

    /**
     * The list of the parameters of the set's first case.
     */
    private final JList list;

    /**
     * True once OK has been pressed.
     */
    private boolean accepted = false;

    /**
     * @param owner The frame the dialog belongs to.
     * @param title The title of the dialog.
     * @param message The message shown above the list.
     * @param data The set the parameters are chosen from.
     * @param singleSelection true to allow only one parameter to be chosen.
     * @param showUnits true to show each parameter's unit after its name.
     */
    public SelectParamsDialog(Frame owner, String title, String message, DataSet data,
            boolean singleSelection, boolean showUnits) {
        // Modal: setVisible(true) blocks until the dialog is disposed, so getSelected is called
        // after it returns.
        super(owner, title, true);
        this.data = data;

        DefaultListModel model = new DefaultListModel();
        // Only the first case's parameters are listed, and an empty set throws
        // IndexOutOfBoundsException. The chosen positions are applied by position to every case.
        for (UnitParameter param : data.get(0)) {
            String text = param.getName().toString();
            // Null units are stored as Dimensionless.UNIT, so this also hides them.
            if (showUnits && !Dimensionless.UNIT.equals(param.getUnit())) {
                text += " (" + param.getUnit() + ")";
            }
            model.addElement(text);
        }
        list = new JList(model);
        list.setSelectionMode(singleSelection ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> {
            // Set before dispose. Closing the dialog from its frame leaves this false and counts
            // as a cancel.
            accepted = true;
            dispose();
        });
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> dispose());
        // Pressing Enter presses OK.
        getRootPane().setDefaultButton(okButton);

        Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(new JLabel(message), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pack();
    }

    /**
     * Returns a new set holding, for each case of the given set, a case with the chosen
     * parameters in list order.
     *
     * @return The chosen parameters, or null if the dialog was cancelled or nothing was chosen.
     */
    public DataSet getSelected() {
        int[] indices = list.getSelectedIndices();
        // Cancel and an empty selection both return null.
        if (!accepted || indices.length == 0) {
            return null;
        }
        DataSet selected = DataSet.newInstance(data.getName().toString());
        for (DataCase dCase : data) {
            DataCase chosen = DataCase.newInstance(dCase.getName().toString());
            // The indices come back in ascending order, so the parameters keep list order, not
            // click order. A case with fewer parameters than the first case throws
            // IndexOutOfBoundsException.
            for (int index : indices) {
                // The parameter itself is shared, not copied.
                chosen.add(dCase.get(index));
            }
            selected.add(chosen);
        }
        return selected;
    }
}
