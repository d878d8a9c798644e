/*
 * Lists files from a caller-supplied ArrayList of path strings in a RecyclerView, showing each
 * file's name, last-modified date and size. Row taps and the popup's view item pass a path to
 * HMain.extractText, while delete passes the position to HMain.deleteFile, and both only act when
 * context is an HMain. Share sends the file through a FileProvider URI instead.
 */
package com.ralroren.wirelessmicvideoaudiorecorder.databind

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.ui.HMain

import java.io.File
import java.text.SimpleDateFormat
import java.text.StringCharacterIterator
import java.util.ArrayList
import java.util.Date

class HFileAdapter(var context: Context, var filelist: ArrayList<String>) :
    RecyclerView.Adapter<HFileAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var date: TextView = itemView.findViewById(R.id.date)
        var size: TextView = itemView.findViewById(R.id.size)
        var more: ImageView = itemView.findViewById(R.id.more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.hfileadapter, null)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // File reports length and lastModified as 0 for a missing path, so such a row shows 0
            // B and 01/01/1970 in UTC.
            val file = File(filelist[position])
            val file_size = file.length()
            holder.size.text = humanReadableByteCountBin(file_size)
            holder.date.text = createdDate(file.lastModified())
            holder.title.text = file.name
            holder.more.setOnClickListener {
                MoreMenu(it, context, position)
            }
            holder.itemView.setOnClickListener {
                if (context is HMain) {
                    (context as HMain).extractText(filelist[position])
                }
            }
    }

    fun createdDate(time: Long): String {
        return SimpleDateFormat("dd/MM/yyyy").format(Date(time))
    }

    fun humanReadableByteCountBin(bytes: Long): String {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one input is mapped to Long.MAX_VALUE.
        val absB = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
        if (absB < 1024) {
            // Small counts keep their sign and raw value, e.g. -500 gives -500 B.
            return "$bytes B"
        }
        var value = absB
        val ci = StringCharacterIterator("KMGTPE")
        var i = 40
        // The bound is the constant shifted right by 40, 30, 20, 10 and then 0 bits, so it grows
        // each pass. Each pass whose bound absB exceeds shifts value down 10 bits and moves the
        // letter on from K.
        while (i >= 0 && absB > 0xfffccccccccccccL shr i) {
            value = value shr 10
            ci.next()
            i -= 10
        }
        // The sign is restored before the last division by 1024.0, e.g. with no loop pass 1536
        // prints 1.5 KB. The decimal separator follows the default locale.
        value *= java.lang.Long.signum(bytes).toLong()
        return java.lang.String.format("%.1f %cB", value / 1024.0, ci.current())
    }

    override fun getItemCount(): Int {
        return filelist.size
    }

    /**
     * Each handled item returns true to consume the click, and other ids return false.
     */
    fun MoreMenu(view: View?, context: Context, pos: Int) {
        var popupMenu: PopupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.moreoption)
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.view -> {
                    if (context is HMain) {
                        context.extractText(filelist[pos])
                    }
                    return@setOnMenuItemClickListener true
                }
                R.id.delete -> {
                    if (context is HMain) {
                        context.deleteFile(pos)
                    }
                    return@setOnMenuItemClickListener true
                }
                R.id.share -> {
                    try {
                        // The file goes out as a content URI of the app's FileProvider, which the
                        // receiving app may read.
                        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(filelist[pos]))
                        val share: Intent = Intent()
                        share.action = Intent.ACTION_SEND
                        // The MIME type is text/html whatever the file is, and the read flag lets
                        // the receiving app open the URI.
                        share.setType("text/html");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.putExtra(Intent.EXTRA_SUBJECT, "Share File")
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        context.startActivity(Intent.createChooser(share, "share:"));
                    } catch (e: Exception) {
                        Toast.makeText(context, "File not shared: " + e.message, Toast.LENGTH_SHORT).show()
                    }
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }

        popupMenu.show()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int = position

}
