/*
 * Shows saved devices in a RecyclerView, one row per DevicesBean, with the device name, its MACs
 * one per line and an icon picked by device type. onCreateViewHolder inflates a row and
 * MyViewHolder caches its views, then onBindViewHolder fills them from the list at the given
 * position. setEdit changes one flag shared by all rows and rebinds them, so every delete button
 * shows or hides together. A tap on a delete button goes to the registered OnItemClickListener
 * with the row's position.
 */
package com.torsavik.cosmetology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.MyViewHolder> {
    private Context context;
    private View itemView;
    /**
     * When true, each bound row shows its delete button; it starts false, so rows first appear
     * without it.
     */
    private boolean edit = false;
    /**
     * Held by reference from the constructor, and getItemCount and binding read it directly, so
     * changes to it show only after a notify call.
     */
    private List<DevicesBean> list;


    public DevicesListAdapter(Context context, List<DevicesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        // Rebinds every row because the flag affects all visible items, not one position.
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // one MAC per line, stored joined with "@"
        StringBuffer buffer = new StringBuffer();
        // For example, "AA@BB" splits into AA and BB, and a value with no "@" gives a one-element
        // array.
        String[] macs = list.get(position).getDeviceMac().split("@");
        for (String mac : macs) {
            // Each MAC is preceded by a newline, so "AA@BB" becomes "\nAA\nBB" and the text starts
            // with an empty line.
            buffer.append("\n" + mac);
        }
        holder.tvMac.setText(buffer.toString());
        holder.tvName.setText(list.get(position).getDeviceName());

        // Types 0 through 15 each set their own icon; any other value leaves whatever image the
        // recycled holder showed last.
        switch (list.get(position).getDeviceType()) {
            case 0:
                holder.iv_devices.setImageResource(R.mipmap.mianmo);
                break;
            case 1:
                holder.iv_devices.setImageResource(R.mipmap.xiongmo);
                break;
            case 2:
                holder.iv_devices.setImageResource(R.mipmap.fumo);
                break;
            case 3:
                holder.iv_devices.setImageResource(R.mipmap.xiongtie);
                break;
            case 4:
                holder.iv_devices.setImageResource(R.mipmap.yanmo_icon);
                break;
            case 5:
                holder.iv_devices.setImageResource(R.mipmap.my_simo);
                break;
            case 6:
                holder.iv_devices.setImageResource(R.mipmap.jian);
                break;
            case 7:
                holder.iv_devices.setImageResource(R.mipmap.yao);
                break;
            case 8:
                holder.iv_devices.setImageResource(R.mipmap.tunmo);
                break;
            case 9:
                holder.iv_devices.setImageResource(R.mipmap.add_suxingku);
                break;
            case 10:
                holder.iv_devices.setImageResource(R.mipmap.add_meixiongyi);
                break;
            case 11:
                holder.iv_devices.setImageResource(R.mipmap.add_neiku);
                break;
            case 12:
                holder.iv_devices.setImageResource(R.mipmap.add_modai);
                break;
            case 13:
                holder.iv_devices.setImageResource(R.mipmap.ximo_icon);
                break;
            case 14:
                holder.iv_devices.setImageResource(R.mipmap.zumo_icon);
                break;
            case 15:
                holder.iv_devices.setImageResource(R.mipmap.digital_therapy_icon);
                break;
            default:
                break;
        }

        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous row's state.
        if (edit){
            holder.btnDel.setVisibility(View.VISIBLE);
        }else {
            holder.btnDel.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, so the captured position matches the row that is
        // shown now.
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClickListener.onItemClick(view, position);

            }
        });

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false applies its layout params, and RecyclerView
        // adds the view itself.
        itemView = LayoutInflater.from(context).inflate(R.layout.adapter_devices_item, parent,false);
        return  new MyViewHolder(itemView);
    }

    /**
     * Looks up the four row views once per inflated row, so binding doesn't repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView tvName;
        private ImageView iv_devices;
        private TextView tvMac;
        private Button btnDel;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            iv_devices = itemView.findViewById(R.id.iv_devices);
            tvMac = itemView.findViewById(R.id.tv_mac);
            btnDel = itemView.findViewById(R.id.btn_del);

        }


    }

    /**
     * Receives the tapped delete button and the adapter position it was bound to.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
