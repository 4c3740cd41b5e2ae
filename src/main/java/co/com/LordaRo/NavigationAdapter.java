/*
 * Supplies rows for a navigation list from a list of Item_objct, each row showing the object's
 * title in an asset font and its icon resource. The list is used in place, so its size gives
 * getCount and positions index it directly.
 */
package co.com.LordaRo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

	private Activity activity;
	ArrayList<Item_objct> arrayitms;

	public NavigationAdapter(Activity activity,
			ArrayList<Item_objct> arrayitms) {
		super();

		this.activity = activity;
		this.arrayitms = arrayitms;

	}

	public Object getItem(int position) {

		return arrayitms.get(position);
	}

	public long getItemId(int position) {

		// Ids are positions, so an item's id changes when items are inserted or removed before it.
		return position;
	}

	public int getCount() {
		return arrayitms.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inf = activity.getLayoutInflater();
		Fila fila = new Fila();

		Item_objct objt = arrayitms.get(position);
		// Each call inflates R.layout.itm anew and does not reuse the passed view.
		convertView = inf.inflate(R.layout.itm, null);
		fila.titulo_itm = convertView.findViewById(R.id.title_item);
		
		
		// The font file is loaded from the app's assets for every row; font creation fails if the
		// file is not there.
		Typeface font = Typeface.createFromAsset(convertView.getContext().getAssets(),
				"Akzidenz-Grotesk-BQ-Light-Small-Caps.ttf");		
		fila.titulo_itm.setTypeface(font);
	
		fila.titulo_itm.setText(objt.getTitulo());
		
		fila.icono = convertView.findViewById(R.id.icon);
		fila.icono.setImageResource(objt.getIcono());

		
		convertView.setTag(fila);
		return convertView;
	}

	/**
	 * Holder for the title and icon views of one row, attached to the row through setTag.
	 */
	public static class Fila {
		TextView titulo_itm;
		ImageView icono;
	}
}
