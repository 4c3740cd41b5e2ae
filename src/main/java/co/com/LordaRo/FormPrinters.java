/*
 * Lets the user pick a Bluetooth printer: onCreate starts device discovery and a timed progress
 * dialog, and the broadcast receiver appends each found device to listDevices, which
 * ListViewPrinterAdapter displays. Tapping a row asks for confirmation, then validarImpresora
 * connects over RFCOMM on a worker thread, prints a test page and stores the device's address and
 * name in shared preferences. The connect and print threads report back by setting the shared
 * message field and posting to handlerOK or handlerError, whose dialogs run on the main thread.
 * The receiver registered in onCreate is unregistered in onDestroy.
 */
package co.com.LordaRo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class FormPrinters  extends Activity{

	public static final String TAG = FormPrinters.class.getName();

	private BluetoothAdapter bluetoothAdapter;
	private ListViewPrinterAdapter adapter;
	/**
	 * Text shown by handlerError; the connect or print thread writes it just before posting, and
	 * the main thread reads it.
	 */
	private String message = null;
	/**
	 * Backs the adapter and receives the receiver's appends; it is created in onCreate before the
	 * receiver is registered, so it is non-null when broadcasts arrive.
	 */
	private ArrayList<ItemListView> listDevices = null;

	/**
	 * Name of the shared-preferences file where validarImpresora stores the chosen printer;
	 * MAC_IMPRESORA and LABEL_IMPRESORA are the keys for its address and name.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String MAC_IMPRESORA  = "MAC";
	public static final String LABEL_IMPRESORA  = "LABEL";
	public static final String TIPO_PAPEL  = "PAPEL";
	
	AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because window features cannot be requested once
		// content is set; it enables the title-bar spinner that
		// setProgressBarIndeterminateVisibility toggles.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 
		setContentView(R.layout.form_printers);
		addView();
		// The result defaults to cancelled; the success path only calls finish() and leaves it
		// unchanged.
		setResult(Activity.RESULT_CANCELED);
		
		listDevices  = new ArrayList<ItemListView>();
		
		// The adapter wraps listDevices itself, so an append followed by notifyDataSetChanged
		// redraws the list; every row gets the bluetooth drawable.
		adapter = new ListViewPrinterAdapter(FormPrinters.this, listDevices ,
				R.drawable.bluetooth, 3040685);
		
		ListView listViewDevicesFound = findViewById(R.id.listViewDevices);
		listViewDevicesFound.setAdapter(adapter);

		// One receiver is registered for both found-device and discovery-finished broadcasts; the
		// single unregisterReceiver in onDestroy removes both registrations.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(receiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(receiver, filter);

		setListenerListView();
		 
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		doDiscovery();
		mostrarProgress();
		
		
	}

 
	@Override
	protected void onDestroy() {
	 
		super.onDestroy();
		// Discovery is an adapter-wide operation, so it is cancelled here rather than left running
		// after the activity ends.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		this.unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Each ACTION_FOUND broadcast appends one row, with the address as titulo and the name
			// as subTitulo, or "" when the device reports no name; a device reported twice is
			// listed twice.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (listDevices != null) {
					String label = device.getName();
					ItemListView item = new ItemListView();
					item.titulo =  device.getAddress();
					item.subTitulo = (label == null) ? "" : label;
					listDevices .add(item);
					adapter.notifyDataSetChanged();
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Reports the count: three found broadcasts give "Total Dispositivos Encontrados:
				// 3". It also stops the title-bar spinner started in doDiscovery.
				Toast.makeText(FormPrinters.this, "Total Dispositivos Encontrados: " + listDevices.size() , Toast.LENGTH_SHORT).show();
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	private void doDiscovery() {
		 
		setProgressBarIndeterminateVisibility(true);

		// A scan already under way is cancelled first so startDiscovery begins a fresh one; this
		// requires bluetoothAdapter to be non-null.
		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();

		bluetoothAdapter.startDiscovery();
	}

	/**
	 * This Handler is created during construction on the main thread, so it is bound to the main
	 * looper and its dialog runs there even when worker threads post to it; OK closes the dialog
	 * and finishes the activity.
	 */
	private Handler handlerOK =new Handler()
	{
	      @Override
	      public void handleMessage(Message msg) 
	      {
	    	   	  
	    	 AlertDialog.Builder dialog = new AlertDialog.Builder(FormPrinters.this);
					dialog.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								
									dialog.cancel();
									finish();
								}
							});

			AlertDialog alert = dialog.create();
			alert.setMessage("Printer Connected successfully");
			alert.show();	 
	    	 
	    	 
	      }
	};
	
	/**
	 * Shows whatever text the failed connection or print thread left in message. The activity stays open.
	 */
	private Handler handlerError =new Handler()
	{
	      @Override
	      public void handleMessage(Message msg) 
	      {	    	   	  
	    	 AlertDialog.Builder dialog = new AlertDialog.Builder(FormPrinters.this);
					dialog.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int id) {								
									dialog.cancel();
								}
							});

			AlertDialog alert = dialog.create();			
			// message is assigned before the post, so this reads the text of the latest failure.
			alert.setMessage(message);
			alert.show();	 
	    	 
	      }
	};
	

	public void setListenerListView() {
		ListView listViewDevicesFound = findViewById(R.id.listViewDevices);

		listViewDevicesFound
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// position indexes listDevices directly, which matches the rows because
						// the adapter shares the same list.
						final ItemListView item = listDevices.get(position);
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								FormPrinters.this);
						dialog.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												 										
												validarImpresora(item);
												dialog.cancel();
											}
										})
								.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						AlertDialog alert = dialog.create();
						// Shows the name, falling back to the address when the name is empty: a
						// nameless device at AA:BB:CC:DD:EE:FF reads "Connect Printer?
						// AA:BB:CC:DD:EE:FF".
						alert.setMessage("Connect Printer? "
								+ ((item.subTitulo.equals("")) ? item.titulo
										: item.subTitulo));
						alert.show();
			   
					}
				});

	}

    /**
     * Connects over RFCOMM to the address in item.titulo, prints a test page and saves the device.
     * It reports through handlerOK or handlerError, and closes the socket when the attempt fails.
     */
    public void validarImpresora(final ItemListView item)
    {   
		 // Bluetooth connect and write calls block, so the whole attempt runs off the main thread
		 // and reports back only through the handlers.
		 Thread trd = new Thread(new Runnable()
	        { 
	           public void run() 
	           {	
	        	   BluetoothSocket socketPrint = null;
	        	   try
		           {  	 
			        	
			        		// Gives this worker a Looper; on the success path it is quit before
			        		// the result is posted.
			        		Looper.prepare();
			        		
			        		String uuid =  "00001101-0000-1000-8000-00805F9B34FB";
			        		String address = item.titulo;
			        		
			        		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
							// A missing or disabled adapter throws, and the catch turns that into
							// the error dialog, e.g. "No se pudo Establecer el Dispositivo
							// Seleccionado." followed by a blank line and "Bluetooth desactivado".
							if (adapter == null)
							{
							    throw new Exception("Bluetooth no disponible");
							}
							
							if (!adapter.isEnabled())
							{
						        throw new Exception("Bluetooth desactivado");
							}
				
							
							BluetoothDevice device = adapter.getRemoteDevice(address);
							// If no device object comes back, the thread ends without posting
							// either dialog.
							if (device == null)
							{
							   return;
							}
							
							UUID uid = UUID.fromString(uuid);
			
							// Uses the fixed service UUID above; connect blocks until the link is
							// up or throws, and the catch reports a throw.
							socketPrint = device.createRfcommSocketToServiceRecord(uid);
							if (socketPrint != null)
							{
								 socketPrint.connect();									 
							}
							
							Thread.sleep(2000);
							
							/**guardar*/	
						 
							SharedPreferences config = getSharedPreferences(FormPrinters.CONFIG_IMPRESORA, Activity.MODE_PRIVATE);
		        			// Edits are staged here but committed only after the test page is
		        			// written and flushed, so a failed write leaves any previously saved
		        			// printer unchanged.
		        			SharedPreferences.Editor printerEdit = config.edit();
							printerEdit.putString(MAC_IMPRESORA, item.titulo);
							printerEdit.putString(LABEL_IMPRESORA, item.subTitulo);	        
	        			 	
	        			 	/**fin guardar*/	
							
	        			 	 OutputStream out =socketPrint.getOutputStream();						
	        			 	 // The test page is three blank lines, a heading, the device address
	        			 	 // and three more blank lines; getBytes uses the platform default
	        			 	 // charset.
	        			 	 out.write((   "\n\n\n"+"HTML Bluetooth Printer Web Page" +"\n"+item.titulo + "\n\n\n").getBytes());
	     	   				 out.flush();
	     	   				 out.close();
	     	   			 
	     				    printerEdit.commit();  
	        			 	 
						  	Looper.myLooper().quit(); 	 
						  	
						  	// The socket is closed after the stream and before the success post.
						  	if (socketPrint != null)
							{
								 socketPrint.close();									 
							}
						  	
						  	
						  	handlerOK.sendEmptyMessage(0);
			        	 
		          }catch (Exception ex) 
			      {     	  
			        	  String errorMessage = ex.getMessage();
	        		      Log.e(TAG, "validarImpresora -> " + errorMessage, ex);
	        		      message = "No se pudo Establecer el Dispositivo Seleccionado.";
	        		      if(errorMessage!=null)
	        		    	  message += "\n\n"+errorMessage;
	        		      // Closing here releases a half-open connection; a close failure is
	        		      // ignored so the error dialog is still posted.
	        		      if (socketPrint != null)
	        		    	  try { socketPrint.close(); } catch (Exception ignored) {}
	        		      
	        		      handlerError.sendEmptyMessage(0);
			      }
	           }
		});
		trd.start();

    }
 
 
    
	/**
	 * _splashTime is the delay in ms used by Imprimiendo; splashTread holds whichever thread, from
	 * Imprimiendo or mostrarProgress, started last.
	 */
	protected int _splashTime = 2000;	  	
	Thread splashTread;
  
    /**
     * Waits _splashTime ms (2000), then writes textoImprimir, closes the socket and shows the
     * success dialog. An interrupt cuts the wait short but still prints. A failed write closes the
     * socket and shows the error dialog.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir)
	 {
		 
		 
		   this.splashTread =	 new Thread() {
			  
			  @Override
			  public void run() {
			  try {
			  // wait needs the monitor of the object it is called on, here the Thread itself;
			  // nothing in this class notifies it, so it returns on timeout or interrupt.
			  synchronized(this){							 
				  wait(_splashTime);
			  }	

			  }catch(InterruptedException e) {}			 
			  finally {
				
				  try {
					  
				  		OutputStream out =socket.getOutputStream();
				  		 			
	   				    out.write(textoImprimir.getBytes());
	   				    out.flush();
	   				    out.close(); 
	   				    
	   				    handlerOK.sendEmptyMessage(0);
	   				  
				  		if(socket!=null)
				  			socket.close();				 
				  
		            }catch (Exception ex) {
		            	// Same format as validarImpresora: a fixed line, then a blank line and the
		            	// exception text if there is any.
		            	message = "No se pudo Imprimir.";
		            	if(ex.getMessage()!=null)
		            		message += "\n\n"+ex.getMessage();
		            	try { socket.close(); } catch (Exception ignored) {}
		            	handlerError.sendEmptyMessage(0);
		            }    
			  }  
			  
			  
			  }

		  
		  };

		  splashTread.start();
		  
		 
	 }
    
	    public void addView() {
 
	    	// The banner is built in code and appended to the lypropaganda container, so the
	    	// layout must contain a LinearLayout with that id.
	    	adView = new AdView(FormPrinters.this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");// Registre su unidad ID Banner aquí 
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = findViewById(R.id.lypropaganda);
			layout.addView(adView);
			
			    
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
	    	
	    }
	    
		/**
		 * Time in ms, 5000, that the search dialog stays up.
		 */
		protected int _splashTime2 = 5000;		
		ProgressDialog progressDialog ;
	    
	    public void mostrarProgress()
	    {
	    	// The dialog follows this timer, not discovery: it closes after 5000 ms or on
	    	// interrupt, while the title-bar spinner runs until ACTION_DISCOVERY_FINISHED.
	    	progressDialog  = ProgressDialog.show(FormPrinters.this, "", 
	                 "Search Printers ...", true);
	    	 
	       progressDialog.show();
	       
	       
	       splashTread =	 new Thread() {
	  
	       @Override
	       	public void run() {
	       	try {
	       		synchronized(this){
	       			wait(_splashTime2);
	       		}
	  
	       		}catch(InterruptedException e) {
					  
	       		}finally {
					  
	       			// The cancel sits in finally, so an interrupt closes the dialog early as well.
	       			if(progressDialog!=null)
	       				progressDialog.cancel();
				
	       		}
			  
	       	}
		  
	       };
	       
	       splashTread.start();

	    }
	    
}
