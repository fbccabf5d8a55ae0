// Stand-in for the vendor UI library's alert dialog builder: an androidx AlertDialog.Builder with
// the given dialog theme.
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

class DialogBuilder(context: Context, themeResId: Int) : AlertDialog.Builder(context, themeResId)
