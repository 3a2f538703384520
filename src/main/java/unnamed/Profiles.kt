/*
 * Saves viewing profiles and loads their avatars. ProfileViewModel builds a ProfileModel tied to
 * the connection's uid, writes it through AppDatabase on the IO dispatcher, then publishes it on
 * LiveData. AvatarRepository parses the remote avatar catalogue into categories, which
 * AvatarCategoryAdapter shows as rows. Here a URL ending in .json is treated as a Lottie animation
 * and any other URL as an image for Glide.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.prime.tv.player.R
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.database.AppDatabase
import com.zalnotec.androidx.videoplayer.models.AvatarCategoryModel
import com.zalnotec.androidx.videoplayer.models.AvatarModel
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel
import com.zalnotec.androidx.videoplayer.models.ProfileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Stores viewing profiles; savedProfile tells when a save is done. */
class ProfileViewModel : ViewModel() {
    private val saved = MutableLiveData<ProfileModel>()

    fun getSavedProfile(): LiveData<ProfileModel> = saved

    /**
     * Creating uses the update path with id 0, so both build the same model and differ only in the
     * id passed to saveProfile.
     */
    fun createProfile(connection: ConnectionInfoModel, name: String, pin: String?, avatarUrl: String?, isDefault: Boolean) =
        updateProfile(connection, 0, name, pin, avatarUrl, isDefault)

    fun updateProfile(connection: ConnectionInfoModel, id: Long, name: String, pin: String?, avatarUrl: String?, isDefault: Boolean) {
        val profile = ProfileModel()
        profile.id = id
        profile.connectionId = connection.uid
        profile.name = name
        profile.pin = pin
        profile.avatarUrl = avatarUrl
        profile.isDefault = isDefault
        viewModelScope.launch {
            withContext(Dispatchers.IO) { AppDatabase.getInstance(MyApplication.getInstance()).saveProfile(profile) }
            // This runs only after the IO block returns. viewModelScope resumes on the main
            // thread, so setting value directly is allowed.
            saved.value = profile
        }
    }
}

/** The provider's avatar catalogue (remote config avatar_url). */
object AvatarRepository {
    /** Blocking; null when the catalogue can't be had. */
    @JvmStatic
    fun getAvatarCategories(): List<AvatarCategoryModel>? = try {
        // Expects categories, each with a name and items holding image_url. A missing key, bad
        // JSON or any exception from the fetch makes the whole result null, not a partial list.
        val categories = JSONObject(CloudSyncTask.get(MyApplication.getRemoteConfig().avatar_url)).getJSONArray("categories")
        (0 until categories.length()).map { i ->
            val category = categories.getJSONObject(i)
            val items = category.getJSONArray("items")
            // image_url is read with optString, so an item without one gets an empty URL instead
            // of failing its category.
            AvatarCategoryModel(category.getString("name"),
                (0 until items.length()).map { AvatarModel(items.getJSONObject(it).optString("image_url")) })
        }
    } catch (e: Exception) {
        null
    }
}

object AvatarLoader {
    /** A Lottie avatar (.json) plays in the animation view, an image shows in the image view. */
    @JvmStatic
    fun loadAvatar(url: String?, image: ImageView, animation: LottieAnimationView) {
        // Only a non-null URL ending in .json counts as an animation. For example, "a/b.json"
        // shows the Lottie view, while "a/b.png" or null shows the image view; one of the two is
        // always visible.
        val isAnimation = url != null && url.endsWith(".json")
        animation.visibility = if (isAnimation) View.VISIBLE else View.GONE
        image.visibility = if (isAnimation) View.GONE else View.VISIBLE
        when {
            isAnimation -> animation.setAnimationFromUrl(url)
            // A null or empty URL gets the default avatar directly, without a Glide load.
            url.isNullOrEmpty() -> image.setImageResource(R.drawable.ic_avatar)
            else -> Glide.with(image).load(url).placeholder(R.drawable.ic_avatar).into(image)
        }
    }
}

/** The catalogue's categories, each a row of its avatars; a click chooses one. */
class AvatarCategoryAdapter(private val onClick: (AvatarModel) -> Unit) :
    RecyclerView.Adapter<AvatarCategoryAdapter.CategoryHolder>() {
    private var categories: List<AvatarCategoryModel> = emptyList()

    class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_avatar_category)
        val avatars: LinearLayout = view.findViewById(R.id.ll_avatars)
    }

    fun setCategories(list: List<AvatarCategoryModel>?) {
        // A null list clears the rows. The whole list is redrawn, since no diff is computed.
        categories = list.orEmpty()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryHolder(
        android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_category, parent, false)
    )

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        // Holders are recycled, so the avatars of the category last bound here are removed first.
        holder.avatars.removeAllViews()
        val size = holder.itemView.resources.getDimensionPixelSize(R.dimen.avatar_size)
        for (avatar in category.items) {
            val url = avatar.imageUrl
            // The same .json test as in AvatarLoader picks the view type. Each avatar gets a
            // focusable square of avatar_size pixels.
            val image = if (url != null && url.endsWith(".json")) LottieAnimationView(holder.itemView.context) else ImageView(holder.itemView.context)
            image.isFocusable = true
            image.setBackgroundResource(R.drawable.bg_button)
            image.setOnClickListener { onClick(avatar) }
            holder.avatars.addView(image, LinearLayout.LayoutParams(size, size))
            if (image is LottieAnimationView && url != null) image.setAnimationFromUrl(url)
            else Glide.with(image).load(url).placeholder(R.drawable.ic_avatar).into(image)
        }
    }

    override fun getItemCount() = categories.size
}
