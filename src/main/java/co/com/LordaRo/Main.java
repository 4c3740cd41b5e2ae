package co.com.LordaRo;

import android.graphics.Typeface;

/**
 * Clase encargada de parametrizar datos que se requieran generar a toda la aplicacion 
 * */

public class Main {
	
	/**
	 * Tipo de Fuente por Defecto en la Aplicacion
	 * */
	static Typeface fontPanel;
	
}
