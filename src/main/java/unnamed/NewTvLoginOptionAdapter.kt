/*
 * Shows NewLoginOptionModel items submitted to the ListAdapter as cards of an icon and a label.
 * DIFF lets list updates keep a card whose loginType stays the same and rebind it only when the
 * model differs. Each bind hands the callbacks the model itself, not a position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.prime.tv.player.R
import com.zalnotec.androidx.videoplayer.models.NewLoginOptionModel

/** The sign-in option cards: onBind runs when a card takes focus, onClick when it is chosen. */
class NewTvLoginOptionAdapter(
    private val onBind: (NewLoginOptionModel) -> Unit,
    private val onClick: (NewLoginOptionModel) -> Unit
) : ListAdapter<NewLoginOptionModel, NewTvLoginOptionAdapter.OptionViewHolder>(DIFF) {

    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.img_option)
        val label: TextView = view.findViewById(R.id.txt_option)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_login_option, parent, false)
    )

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = getItem(position)
        holder.icon.setImageResource(option.iconRes)
        holder.label.text = option.label
        // Fires only on gaining focus; losing focus calls nothing.
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onBind(option) }
        // Captures the model bound now; a rebind replaces this listener with the new model.
        holder.itemView.setOnClickListener { onClick(option) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<NewLoginOptionModel>() {
            // Identity is loginType alone, so two options of one type count as the same card.
            override fun areItemsTheSame(a: NewLoginOptionModel, b: NewLoginOptionModel) = a.loginType == b.loginType
            override fun areContentsTheSame(a: NewLoginOptionModel, b: NewLoginOptionModel) = a == b
        }
    }
}
