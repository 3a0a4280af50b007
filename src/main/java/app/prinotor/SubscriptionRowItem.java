/*
 * Renders the subscription as a list row showing a placeholder cloud image, the subscription's
 * name and a skin-resolved description. It follows the view holder pattern: a fresh row is
 * inflated only when no recycled view is passed in. Its child views are cached in the view's tag,
 * and every call rebinds all three views.
 */
package app.prinotor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;

public class SubscriptionRowItem extends ListItem {

    private Subscription subscription = null;

    public SubscriptionRowItem(Subscription subscription) {
        this.subscription = subscription;
    }


    /**
     * Returns the same layout regardless of the adapter context; DeviceListAdapter registers it
     * through getLayoutIds.
     */
    public static int getItemLayout(BaseListAdapter.AdapterContext adapterContext) {
        return AppLayoutIds.list_subscription_assignment_subscription_item;
    }

    @Override
    protected View getView(int position, View view, final ViewGroup viewGroup, Context context,
                           BaseListAdapter.AdapterContext adapterContext) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating against the parent without attaching lets the layout's parameters apply
            // while the list attaches the view itself.
            view = inflater.inflate(getItemLayout(adapterContext), viewGroup, false);

            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(ViewIds.list_item_image);
            holder.titleView = (TextView) view.findViewById(ViewIds.list_item_title);
            holder.descriptionView = (TextView) view.findViewById(ViewIds.list_item_description);
            view.setTag(holder);

        } else {
            // A recycled view is expected to carry a ViewHolder, which holds when this method
            // created it.
            holder = (ViewHolder) view.getTag();
        }

        holder.imageView.setImageDrawable(context.getResources().getDrawable(DrawableIds.list_placeholder_cloud));
        holder.titleView.setText(this.subscription.getName());
        holder.descriptionView.setText(SkinStringResolver.getInstance().resolveResId(context, StringResources.subscription_assignment_description));

        return view;
    }


    private class ViewHolder extends ItemViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView descriptionView;
    }
}
