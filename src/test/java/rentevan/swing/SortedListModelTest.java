/*
 * Checks that a sorted view over a list model maps row indices in both directions and shows the
 * matching element, under ascending, descending and unordered order on one model.
 */
package rentevan.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class SortedListModelTest {

    @Test
    public void indicesMapBothWaysInEachOrder() {
        DefaultListModel<String> source = new DefaultListModel<>();
        for (String item : new String[]{"beta", "Alpha", "gamma"}) {
            source.addElement(item);
        }
        SortedListModel model = new SortedListModel(source, SortedListModel.SortOrder.ASCENDING);
        // Each row gives the source index shown at each view position: ascending is Alpha(1),
        // beta(0), gamma(2), descending reverses it, and unordered keeps source order.
        int[][] expected = {{1, 0, 2}, {2, 0, 1}, {0, 1, 2}};
        SortedListModel.SortOrder[] orders = {SortedListModel.SortOrder.ASCENDING,
            SortedListModel.SortOrder.DESCENDING, SortedListModel.SortOrder.UNORDERED};
        for (int k = 0; k < orders.length; k++) {
            model.setSortOrder(orders[k]);
            for (int i = 0; i < 3; i++) {
                assertEquals(orders[k].toString(), expected[k][i], model.toUnsortedModelIndex(i));
                // The reverse lookup must undo the forward one after every order change.
                assertEquals(i, model.toSortedModelIndex(expected[k][i]));
                assertEquals(source.get(expected[k][i]), model.getElementAt(i));
            }
        }
    }
}
