package co.com.LordaRo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Main screen, opened by CheckPermisosActivity: one entry for each screen of the app.
 */
public class FormPrincipalActivity extends Activity {

	/** The screen that each entry opens, in the order of the entries. */
	private final Class<?>[] pantallas = {FormPages.class, FormPages2.class, FormPages7.class, FormPrinters.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_principal);

		ArrayList<Item_objct> items = new ArrayList<Item_objct>();
		items.add(new Item_objct("Web Pages in the Browser", R.drawable.ic_pages));
		items.add(new Item_objct("Bundled Web Pages", R.drawable.ic_pages2));
		items.add(new Item_objct("Web Pages from Resources", R.drawable.ic_pages7));
		items.add(new Item_objct("Bluetooth Printer", R.drawable.bluetooth));

		ListView listViewPrincipal = findViewById(R.id.listViewPrincipal);
		listViewPrincipal.setAdapter(new NavigationAdapter(this, items));
		listViewPrincipal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(FormPrincipalActivity.this, pantallas[position]));
			}
		});
	}
}
