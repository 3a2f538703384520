/*
 * Shows the account's login devices in a RecyclerView, one row per LoginDeviceModel in the list it
 * was given. Binding marks the row whose key matches currentDeviceKey and routes the remove button
 * to RemoveListener. The listener decides what to do, and removeItem drops the row from that same
 * list and animates it out.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.LoginDeviceModel;

import java.util.List;

/** The rows of the account's devices: name, key (or "This device") and a remove button. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * The caller's list is kept as given, not copied, so removeItem changes the caller's list too.
     */
    private final List<LoginDeviceModel> devices;
    private final String currentDeviceKey;
    private final RemoveListener listener;

    public interface RemoveListener {
        void onRemove(int position, LoginDeviceModel device);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView key;
        public final TextView remove;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text_device_name);
            key = view.findViewById(R.id.text_device_key);
            remove = view.findViewById(R.id.tv_btn_remove_device);
        }
    }

    public DeviceAdapter(Activity activity, List<LoginDeviceModel> devices, String currentDeviceKey, RemoveListener listener) {
        this.activity = activity;
        this.devices = devices;
        this.currentDeviceKey = currentDeviceKey;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_device_auth, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoginDeviceModel device = devices.get(position);
        holder.name.setText(device.getDeviceName());
        // Each device needs a non-null key, since equals is called on it.
        holder.key.setText(device.getDeviceKey().equals(currentDeviceKey)
                ? activity.getString(R.string.this_device) : device.getDeviceKey());
        // The position is read at click time rather than at binding, so it stays right after
        // earlier rows were removed; it can be NO_POSITION (-1) while the row is leaving.
        holder.remove.setOnClickListener(v -> listener.onRemove(holder.getAdapterPosition(), device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void removeItem(int position) {
        // Paired with notifyItemRemoved at the same position so the view stays in step with the
        // list.
        devices.remove(position);
        notifyItemRemoved(position);
    }
}
