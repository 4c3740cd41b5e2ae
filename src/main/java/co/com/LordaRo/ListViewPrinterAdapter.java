/*
 * Fills rows for the printer list in FormPrinters, where titulo holds a device address and
 * subTitulo its name. Unlike ListViewImagesAdapter, which shows each item's own bitmap, this
 * adapter gives every row the single drawable passed as icono. The constructor's list is shared
 * with ArrayAdapter and kept in listItems. Appends by the discovery receiver, followed by
 * notifyDataSetChanged, therefore show up without copying.
 */
package co.com.LordaRo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewPrinterAdapter extends ArrayAdapter<ItemListView>{
	
  Activity context;
  ArrayList<ItemListView> listItems; 
  int colorTitulo;
  int icono;
  int layout_list_item;
  
  ListViewPrinterAdapter(Activity context,ArrayList<ItemListView> listItems,int icono,int colorTitulo) { 
  super(context, R.layout.list_item, listItems);
	  layout_list_item = R.layout.list_item;
	this.listItems = listItems;
    this.context = context;
    this.icono =icono;
    this.colorTitulo = colorTitulo;
  }
 
  /**
   * A custom row layout must contain lblTitulo, lblSubTitulo and iconListView.
   */
  ListViewPrinterAdapter(Activity context,ArrayList<ItemListView> listItems,int icono,int colorTitulo,int layout_list_item) { 
	  super(context, layout_list_item, listItems);
		  this.layout_list_item = layout_list_item;
		this.listItems = listItems;
	    this.context = context;
	    this.icono =icono;
	    this.colorTitulo = colorTitulo;
	  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
	  
    LayoutInflater inflater = context.getLayoutInflater();
    // Inflates a fresh row on every call instead of reusing convertView.
    View item = inflater.inflate(layout_list_item, null);
    
    
    TextView lblNombre = item.findViewById(R.id.lblTitulo);
    lblNombre.setText(  listItems.get(position).titulo);
	   
    TextView lblDes = item.findViewById(R.id.lblSubTitulo);
    lblDes.setText(  listItems.get(position).subTitulo);
    
    ImageView imageView = item.findViewById(R.id.iconListView);
    // Every row shows the same resource id given to the constructor, R.drawable.bluetooth in
    // FormPrinters.
    imageView.setImageResource(icono);
    
    return(item);
  }
  
  public ItemListView getItem(int position) {
	return listItems.get(position);
  }
  
  
}
