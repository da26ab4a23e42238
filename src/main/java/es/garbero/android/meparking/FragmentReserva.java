/*
 * Collects the customer details for a parking reservation and shows its summary. onCreateView
 * chooses the registered layout (login and password) or the unregistered one (name, surname, mail
 * and plate) from the registered-user flag in shPrefs. onActivityCreated binds those fields,
 * attaches one shared TextWatcher that recomputes whether Continue is enabled, and then fills the
 * summary from the stored parking id, vehicle type and dates. The host reads the input through
 * getInfoReg or getInfoNoReg, each usable only with its own layout.
 */
package es.garbero.android.meparking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FragmentReserva extends Fragment {

    /**
     * Only the group matching regUser is bound; the others stay null.
     */
    Button bCont;
    EditText eNombre;
    EditText eApellidos;
    EditText eMail;
    EditText ePass;
    EditText eLogin;
    EditText eMatricula;

    /**
     * Set in onCreateView and read afterwards to pick which fields to bind and check.
     */
    boolean regUser = false;
    int id = -1;
    int tipoVehiculo = 0;
    
	public FragmentReserva() {
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shPrefs sh = new shPrefs(this.getActivity());
		regUser = sh.getRegisteredUser();

		// Hay que diferenciar por tipo de usuario registrado
		View view;
		if (regUser)
			view = inflater.inflate(R.layout.lay_user_reg, container, false);
		else
			view = inflater.inflate(R.layout.lay_user_noreg, container, false);
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		shPrefs sh = new shPrefs(this.getActivity());

		bCont = (Button)getActivity().findViewById(R.id.button_continuar);
		if (regUser) {
			eLogin = (EditText)getActivity().findViewById(R.id.usr_login);
			ePass = (EditText)getActivity().findViewById(R.id.usr_pass);
			
			// Poner valor por defecto si existe
			if (sh.getLogin() != null)
				eLogin.setText(sh.getLogin());
	    	// Añadir filtrador para cuando cambien algo comprobar si se pulsa continuar
			eLogin.addTextChangedListener(textWatcher);
			ePass.addTextChangedListener(textWatcher);

		} else {
			eNombre = (EditText)getActivity().findViewById(R.id.usr_name); 
			eApellidos = (EditText)getActivity().findViewById(R.id.usr_surname);
			eMail = (EditText)getActivity().findViewById(R.id.usr_mail);
			eMatricula = (EditText)getActivity().findViewById(R.id.usr_matricula); 

			eNombre.addTextChangedListener(textWatcher);
			eApellidos.addTextChangedListener(textWatcher);
			eMail.addTextChangedListener(textWatcher);
			if (sh.getMatriculaObligatoria()) {
				// The asterisk is added only while the hint still equals the default text, so a
				// second pass does not add another; the plate is watched only when it is
				// mandatory.
				String hint = eMatricula.getHint().toString();
				if (hint.equals(getString(R.string.usr_matricula))) {
					eMatricula.setHint(hint + "*");
				}
				eMatricula.addTextChangedListener(textWatcher);
			}
		}
		// Sets the initial button state, for example a prefilled login with an empty password
		// leaves Continue disabled.
		checkFieldsForEmptyValues();

		// Mostrar datos de reserva
		showParking();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void showParking() {
		// Obtener marca del parking guardado en preferences y de lv informacion del parking
		shPrefs prefs = new shPrefs(getActivity());
		id = prefs.getIdParking();
		tipoVehiculo = prefs.getTipoVehiculo();
		
		// Referencia a textos a mostrar
		TextView name;
		TextView vehiculo;
		TextView nota;
		TextView precio;
		TextView fechaIn;
		TextView fechaOut;
		
		if (id != -1) {
			PBase parking = new PBase();
			// If the parking is not found, the summary views keep their layout text.
			if (parking.get(getActivity().getContentResolver(), id)) {
				name = (TextView)getActivity().findViewById(R.id.info_name);
				name.setText(parking.getName());

				nota = (TextView)getActivity().findViewById(R.id.info_nota);				
				MyContext mContext = new MyContext(getActivity());
				// Builds the height label, the stored height with "m" (2.1 gives ": 2.1m"), and
				// then the warning MyContext derives from disp and msg.
				String sNota = getResources().getString(R.string.info_altura_max) +
						": " + Float.toString(prefs.getAlturaMax()) + "m" + 
								mContext.getWarn(parking.getDisp(), parking.getMsg());
				nota.setText(sNota);
				
				vehiculo = (TextView)getActivity().findViewById(R.id.info_vehiculo);
				// Uses the resource tipo_vehiculo_<type>; if it is missing, a single space is
				// shown.
				int resId = getResources().getIdentifier("tipo_vehiculo_" + tipoVehiculo, "string", getActivity().getPackageName());
				vehiculo.setText((resId == 0) ? " " : getString(resId));

				precio = (TextView)getActivity().findViewById(R.id.info_precio);
				precio.setText(
						Float.toString(parking.getPrecio()));
				
				fechaIn = (TextView)getActivity().findViewById(R.id.info_entrada);				
				// The exit date is derived from the entry date, so the entry date is read first
				// and passed on.
				Calendar fIn = prefs.getFechaIn();  
				fechaIn.setText(StrFecha(fIn));
				
				fechaOut = (TextView)getActivity().findViewById(R.id.info_salida);				
				fechaOut.setText(StrFecha(prefs.getFechaOut(fIn)));
			}
		}
	}
	
	public VentaClNoReg2 getInfoNoReg() {
		VentaClNoReg2 clNoReg = new VentaClNoReg2();
		clNoReg.setNombre(eNombre.getText().toString());
		clNoReg.setApellidos(eApellidos.getText().toString());
		clNoReg.setMail(eMail.getText().toString());
		// Phone, brand and model are not required, so they are looked up only when the data is
		// collected.
		EditText eTelefono = (EditText)getActivity().findViewById(R.id.usr_telef); 
		clNoReg.setTelf(eTelefono.getText().toString());
		clNoReg.setMatricula(eMatricula.getText().toString());
		EditText eMarca = (EditText)getActivity().findViewById(R.id.usr_marca); 
		clNoReg.setMarca(eMarca.getText().toString());
		EditText eModelo = (EditText)getActivity().findViewById(R.id.usr_modelo); 
		clNoReg.setModelo(eModelo.getText().toString());
		return clNoReg;
	}

	public VentaClReg getInfoReg() {
		VentaClReg clReg = new VentaClReg();
		clReg.setLogin(eLogin.getText().toString());
		clReg.setPass(ePass.getText().toString());
		return clReg;
	}

	//
	//Funciones privadas
	//
	private String StrFecha(Calendar fecha) {
		int d = fecha.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH starts at 0, which matches the index into getMonths.
		String sMes = new DateFormatSymbols(Locale.getDefault()).getMonths()[fecha.get(Calendar.MONTH)];
		int y = fecha.get(Calendar.YEAR);
		int h = fecha.get(Calendar.HOUR_OF_DAY);
		// Minutes are dropped and the hour is zero-padded, so day 5 at hour 9 gives "5 <month>
		// <year> 09:00".
		return String.format("%d %s %d %02d:00", d, sMes, y, h);
	}
	   
	private TextWatcher textWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

		public void onTextChanged(CharSequence s, int start,int before, int count) {
			checkFieldsForEmptyValues();
		}

		public void afterTextChanged(Editable s) {}
    };
   
   /**
    * Continue is enabled only when every required field is non-empty; the plate counts only when
    * the stored preference makes it mandatory, and that preference is read again on each change.
    */
   private void checkFieldsForEmptyValues(){

	   if (regUser) {
		   if( (eLogin.getText().length() > 0) && (ePass.getText().length() > 0))
			   bCont.setEnabled(true);
		   else
			   bCont.setEnabled(false);
	   }
	   else {
		   shPrefs prefs = new shPrefs(getActivity());
		   boolean bMat = prefs.getMatriculaObligatoria();
		   if( (eNombre.getText().length() > 0) &&
		   	   (eApellidos.getText().length() > 0) &&
		   	   (eMail.getText().length() > 0) &&
		   	   ( (!bMat) ||
		   	     ((bMat) && (eMatricula.getText().length() > 0))) )
		   {
			   bCont.setEnabled(true);
		   } else {
			   bCont.setEnabled(false);
		   }
	   }
   }
   
	    
}
