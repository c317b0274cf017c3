/*
 * Lists scanned devices in a RecyclerView, showing each one's name, its MAC and a connect button.
 * The button's label depends on whether that MAC appears in the macs list. Both lists are held by
 * reference from the constructor and read on every bind, so changes show after a notify call such
 * as setData. Button taps go to the registered OnItemClickListener with the row's position.
 */
package com.torsavik.cosmetology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    private Context context;
    private View itemView;
    private List<DevicesBean> list;
    /**
     * Compared with each row's getDeviceMac by exact string equality, so any difference in case or
     * format counts as no match.
     */
    private  List<String> macs;
    public SearchAdapter(Context context, List<DevicesBean> list, List<String> macs) {
        this.context = context;
        this.list = list;
        this.macs = macs;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds all rows from the list and macs held since construction, so callers change those
     * lists before calling it.
     */
    public void setData(List<DevicesBean> mData) {
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvMac.setText(list.get(position).getDeviceMac());
        holder.tvName.setText(list.get(position).getDeviceName());
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClickListener.onItemClick(view, position);

            }
        });
        // The loop checks every entry in macs, and an empty macs list leaves the row unmatched.
        boolean isConnected = false;
        for(String s:macs){
            if(s.equals(list.get(position).getDeviceMac())){
                isConnected = true;
            }
        }
        // Matched rows get R.string.connect and others get R.string.connect1; both branches set
        // the label because holders are recycled.
        if(isConnected){
            holder.btnConnect.setText(context.getString(R.string.connect));
        }else{
            holder.btnConnect.setText(context.getString(R.string.connect1));
        }


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.adapter_search_item, parent,false);
        return  new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        private Button btnConnect;
        private TextView tvName;
        private TextView tvMac;


        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMac = itemView.findViewById(R.id.tv_mac);
            btnConnect = itemView.findViewById(R.id.btn_connect);

        }


    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
