/*
 * Each position's PetProfileResponse is bound to a holder whose image and name views are looked up
 * once per inflated card. Binding sets the cleaned name text and has Glide load the first asset's
 * url into the image, cropped to a circle, with the type's default drawable as placeholder and
 * fallback. The list is kept as given, so the item count follows its size.
 */
package app.petprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.home.HomeActivity

/**
 * The pet profiles as cards: the pet's picture (or the default one of its type) and its name. A
 * tapped card goes to the listener.
 */
class PetListAdapter(private val activity: HomeActivity,
                     private val petProfiles: List<PetProfileResponse>,
                     private val listener: OnPetClickListener) : RecyclerView.Adapter<PetListAdapter.PetViewHolder>() {

    interface OnPetClickListener {
        fun onPetClick(petProfile: PetProfileResponse)
    }

    override fun getItemCount() = petProfiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PetViewHolder =
        PetViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_pet_profile, parent, false))

    override fun onBindViewHolder(holder: PetViewHolder, position: Int) {
        val petProfile = petProfiles[position]
        holder.name.text = petProfile.nameText()
        // Used twice below: as the placeholder while loading, and as the image itself when the
        // profile has no assets or the first asset's url is null.
        val defaultImage = PetDefaultImages.getDefaultImage(petProfile.petType.id)
        // Glide.with(activity) ties the load to the host activity's lifecycle.
        Glide.with(activity)
            .load(petProfile.assets?.firstOrNull()?.url ?: defaultImage)
            .apply(RequestOptions.circleCropTransform().placeholder(defaultImage))
            .into(holder.image)
        // Set again on every bind, so a recycled holder reports the profile now at its position,
        // not one bound earlier.
        holder.itemView.setOnClickListener { listener.onPetClick(petProfile) }
    }

    class PetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_pet_image)
        val name: TextView = view.findViewById(R.id.tv_pet_name)
    }
}
