/*
 * Fills list rows from a caller-owned list of ItemListView, showing each item's titulo, its
 * subTitulo in blue and its own imagen bitmap. The constructor's list is passed to ArrayAdapter
 * and also kept in listItems. The caller's appends, followed by notifyDataSetChanged, therefore
 * appear in the list, and getItem reads the same data.
 */
package co.com.LordaRo;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewImagesAdapter extends ArrayAdapter<ItemListView>{
	
  Activity context;
  ArrayList<ItemListView> listItems; 
  int colorTitulo;
  int icono;
  int layout_list_item;
  
  /**
   * Uses the default R.layout.list_item row; the five-argument form takes a custom row layout,
   * which must contain lblTitulo, lblSubTitulo and iconListView.
   */
  ListViewImagesAdapter(Activity context,ArrayList<ItemListView> listItems,int icono,int colorTitulo) { 
  super(context, R.layout.list_item, listItems);
	  layout_list_item = R.layout.list_item;
	this.listItems = listItems;
    this.context = context;
    this.icono =icono;
    this.colorTitulo = colorTitulo;
  }
 
  ListViewImagesAdapter(Activity context,ArrayList<ItemListView> listItems,int icono,int colorTitulo,int layout_list_item) { 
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
    lblDes.setTextColor(Color.BLUE);
    
    ImageView imageView = item.findViewById(R.id.iconListView);
    // A null imagen leaves the icon empty.
    imageView.setImageBitmap(listItems.get(position).imagen);
    
    return(item);
  }
  
  public ItemListView getItem(int position) {
	return listItems.get(position);
  }
  
  
}
