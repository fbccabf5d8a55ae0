package applist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenix.wellbeing.R
import model.AppItem

/**
 * The rows of one app list. In edit mode a tap flips the app's allowed flag before the listener
 * hears of it; otherwise the listener only gets the position.
 */
class AppListAdapter(private var editMode: Boolean) : RecyclerView.Adapter<AppListAdapter.ViewHolder>() {

    val items: MutableList<AppItem> = ArrayList()
    private var listener: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.app_name)
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * The list may be this adapter's own items, so it is copied before they are cleared.
     */
    fun submitList(list: List<AppItem>) {
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].appName
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            if (editMode) {
                items[index].allowed = !items[index].allowed
            }
            listener?.invoke(index)
        }
    }

    override fun getItemCount(): Int = items.size
}
