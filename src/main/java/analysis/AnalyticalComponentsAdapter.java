/*
 * Binds a list of analytical components to RecyclerView rows, each inflated from one item layout
 * with a name text and an amount text. The view holder looks up both text views once when a row is
 * created, so onBindViewHolder only sets texts on recycled rows. The list is stored as passed,
 * without a copy.
 */
package analysis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;

import java.util.List;

/**
 * One row per analytical component of the selected variant: its name, and its amount with the
 * unit (e.g. "Protein" and "26.0 %").
 */
public class AnalyticalComponentsAdapter extends RecyclerView.Adapter<AnalyticalComponentsAdapter.ComponentViewHolder> {

    private final List<AnalyticalComponent> components;

    public AnalyticalComponentsAdapter(List<AnalyticalComponent> components) {
        this.components = components;
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent without attaching gives the row its layout parameters, while the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_analytical_component, parent, false);
        return new ComponentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder holder, int position) {
        AnalyticalComponent component = components.get(position);
        holder.nameText.setText(component.getIngredientName());
        // A missing unit shows the amount alone.
        String unit = component.getUnit();
        // Both branches print the amount the same way, e.g. 3.5 with unit "g" gives "3.5 g", and
        // with a null or empty unit just "3.5".
        holder.amountText.setText(unit == null || unit.isEmpty()
                ? String.valueOf(component.getAmount())
                : component.getAmount() + " " + unit);
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    /**
     * Holds the two text views found at creation, so binding a row needs no further findViewById.
     */
    public static class ComponentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView amountText;

        public ComponentViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_component_name);
            amountText = view.findViewById(R.id.tv_component_amount);
        }
    }
}
