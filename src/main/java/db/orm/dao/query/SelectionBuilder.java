package db.orm.dao.query;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns greenDAO conditions (such as {@code Properties.Ssid.eq(ssid)}) into the selection and
 * selection arguments of a ContentResolver call. Each condition writes its column and operator with
 * "?" placeholders, and its values become the arguments, so no value is put into the SQL text.
 * Several conditions are joined with AND; a builder without conditions selects every row (null
 * selection and null arguments).
 */
public class SelectionBuilder {

    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();

    private String selection;

    private String[] selectionArgs;

    /** Whether the selection reflects every condition added so far. */
    private boolean built = true;

    public SelectionBuilder add(WhereCondition condition) {
        conditions.add(condition);
        built = false;
        return this;
    }

    /**
     * Writes the selection and its arguments from the conditions added so far. The getters call it
     * themselves when a condition was added after the last build, so calling it first is optional.
     */
    public SelectionBuilder build() {
        if (conditions.isEmpty()) {
            selection = null;
            selectionArgs = null;
        } else {
            StringBuilder where = new StringBuilder();
            List<Object> values = new ArrayList<Object>();
            for (WhereCondition condition : conditions) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append('(');
                condition.appendTo(where, null);
                where.append(')');
                condition.appendValuesTo(values);
            }
            selection = where.toString();
            selectionArgs = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                // Booleans and dates arrive as Integer 0/1 and Long millis (PropertyCondition
                // converts them), so each value's text is what SQLite compares the column with.
                Object value = values.get(i);
                selectionArgs[i] = value == null ? null : value.toString();
            }
        }
        built = true;
        return this;
    }

    public String getSelection() {
        if (!built) {
            build();
        }
        return selection;
    }

    public String[] getSelectionArgs() {
        if (!built) {
            build();
        }
        return selectionArgs;
    }
}
