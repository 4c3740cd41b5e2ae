/*
 * Serializable row data for the list adapters: titulo and subTitulo as text, imagen as a picture.
 */
package co.com.LordaRo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ItemListView implements Serializable {
	 
		private static final long serialVersionUID = 6L;
		
		public String titulo,subTitulo,extension="",file="",referencia;
		public int icono;
		public Bitmap imagen;
		
}
