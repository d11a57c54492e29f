package com.gartetec.masventas.varios;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FormatearCajaTextoDosDecimales implements TextWatcher
{
	
	private EditText etTexto;
	int index;
	private boolean modificando = true;
	private String beforeText;
	
	
	public FormatearCajaTextoDosDecimales(EditText etTexto)
	{
		this.etTexto = etTexto;
		this.etTexto.addTextChangedListener(this);
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the cursor within the text length so setSelection never points past the end.
		index = index > etTexto.getText().toString().length() - 1 ? etTexto.getText().toString().length(): index;
		etTexto.setSelection(index);
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		beforeText = s.toString();
	}

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String cadena = s.toString().substring(start, start + count);
			// A dot or comma typed while a comma exists is undone by restoring the previous text.
			if (beforeText.contains(",") && (cadena.equals(".") || cadena.equals(","))) {
				index = start + count;
				etTexto.setText(beforeText);
			} else {
				String precio_aux = etTexto.getText().toString().replaceAll(",", "\\.");
				if (!precio_aux.equals("") && Varios.isDouble(precio_aux)) {
					String [] numeros = precio_aux.split("\\.", -1);
					// Cuts decimals to two digits and rejoins with a comma, e.g. "3.456" becomes
					// "3,45".
					String precio_format = numeros.length == 2
							? numeros[0] + "," + (numeros[1].length() > 2 ? numeros[1].substring(0, 2) : numeros[1]): precio_aux;
					// setText re-enters this method. The flag makes that nested call only reset
					// itself, so each edit rewrites the text once.
					if (modificando) {
						index = start + count;
						modificando = false;
						etTexto.setText(precio_format);
					} else modificando = true;
				} else index = start + count;
			}
		} catch (Exception e) {}
	}
	
	
	/**
	 * Devuelve el valor del texto del objeto con las comas sustituidas por puntos
	 */
	public String getCadena()
	{
		return etTexto.getText().toString().replaceAll(",", "\\.");
	}
	
	
	/**
	 * Devuelve el valor del texto del objeto convertido en tipo double
	 */
	public double getDoubleValue()
	{
		return Double.parseDouble(etTexto.getText().toString().replaceAll(",", "\\."));
	}
}
