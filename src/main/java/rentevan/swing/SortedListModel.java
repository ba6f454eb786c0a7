package rentevan.swing;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * A list model that shows the items of another list model in their own order or sorted by their
 * text, and maps indices between the two.
 */
public class SortedListModel extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    /**
     * The orders the items can be shown in.
     */
    public enum SortOrder {
        UNORDERED,
        ASCENDING,
        DESCENDING
    }

    /**
     * The list model whose items are shown.
     */
    private final ListModel source;

    /**
     * For each index into this model, the index of the item in the source model.
     */
    private Integer[] sorted2unsorted;

    /**
     * @param source The list model whose items are shown.
     * @param order The order the items are shown in.
     */
    public SortedListModel(ListModel source, SortOrder order) {
        this.source = source;
        sort(order);
    }

    @Override
    public int getSize() {
        return sorted2unsorted.length;
    }

    @Override
    public Object getElementAt(int index) {
        return source.getElementAt(sorted2unsorted[index]);
    }

    /**
     * Changes the order the items are shown in.
     *
     * @param order The new order.
     */
    public void setSortOrder(SortOrder order) {
        sort(order);
        // On an empty source getSize() - 1 is -1, so the range passed to listeners is (0, -1).
        fireContentsChanged(this, 0, getSize() - 1);
    }

    /**
     * @param sortedIndex An index into this model.
     * @return The index of the same item in the source model.
     */
    public int toUnsortedModelIndex(int sortedIndex) {
        return sorted2unsorted[sortedIndex];
    }

    /**
     * @param unsortedIndex An index into the source model.
     * @return The index of the same item in this model.
     */
    public int toSortedModelIndex(int unsortedIndex) {
        // This is a linear search on every call. The Integer is compared by value, and an index
        // not in the map gives -1.
        return Arrays.asList(sorted2unsorted).indexOf(unsortedIndex);
    }

    /**
     * The map is built from the source's size and items at this moment; later changes to the
     * source show only after the next sort.
     */
    private void sort(SortOrder order) {
        Integer[] indices = new Integer[source.getSize()];
        Arrays.setAll(indices, i -> i);
        if (order != SortOrder.UNORDERED) {
            Collator collator = Collator.getInstance();
            Comparator<Integer> byText = Comparator.comparing(
                    i -> source.getElementAt(i).toString(), collator);
            // Collator compares by the current locale's rules. The object sort is stable, so items
            // of equal text keep their source order in either direction. For example, ascending
            // gives Altitude (m), Speed (m/s), Thrust (N), Time (s).
            Arrays.sort(indices, order == SortOrder.ASCENDING ? byText : byText.reversed());
        }
        sorted2unsorted = indices;
    }
}
