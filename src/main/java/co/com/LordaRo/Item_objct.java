package co.com.LordaRo;

/**
 * One entry of the main screen: its title and the drawable id of its icon.
 */
public class Item_objct {

	private String titulo;
	private int icono;

	public Item_objct(String titulo, int icono) {
		this.titulo = titulo;
		this.icono = icono;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getIcono() {
		return icono;
	}
}
