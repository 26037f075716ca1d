/*
 * Implements a taxi driver login screen that, on start, clears the app cache and any previously
 * downloaded package, restores the saved CPF and password, and logs in automatically when both are
 * present. Login first asks for phone-state and location permissions, then posts the credentials
 * and device identifiers from a worker thread and decodes the XML reply with an XStream restricted
 * to a few types. A successful reply saves session data to preferences and opens the main menu; a
 * refusal shows the server's text. Worker threads report back through the mhandlerErro message
 * codes, which show alerts, rerun the login or prompt for an update. Any call to finish also stops
 * the position-sending service.
 */
package br.com.zaltemex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabAtualizacaoVeiculoObj;
import br.com.zaltemex.obj.TabLoginObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class LoginMain extends FragmentActivity
{
	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private boolean ck_permissoes_ok = false;
	private EditText editTextLoginCPF, editTextSenha;
	/**
	 * Preferences file that holds the saved credentials and, after a successful login, the
	 * company, user and unit data read by later screens.
	 */
	private static final String PREF_NAME = "LoginPrefVeiculo";
	Button btLogin, btCadastro, btTeste;
	/**
	 * Request parameters, rebuilt by Login and VerificaAtualizacao before each request and read by
	 * the worker thread they start.
	 */
	ArrayList<NameValuePair> parametros;
	/**
	 * Download address taken from the last update-check record; update() reads it, so
	 * VerificaAtualizacao must have run first.
	 */
	private String tx_url_atualizacao;
	ProgressDialog progressDialog;
	/**
	 * Static context set in onCreate and used by the static installApplication and
	 * unInstallApplication, which fail if it was never set.
	 */
	private static Context context;
	private double Latitude, Longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_main);

		// Masks the size bits out of screenLayout and shows a toast naming the size class; it does
		// not change behaviour.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			Toast.makeText(this, "Large screen", Toast.LENGTH_LONG).show();
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			Toast.makeText(this, "Normal sized screen", Toast.LENGTH_LONG).show();
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			Toast.makeText(this, "Small sized screen", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
		}

		// Must run before trimCache and any install call, because both read the static context.
		setContext(LoginMain.this);

		// Removes the package downloaded by an earlier update so a stale file is not left behind.
		DeletarArquivo();

		trimCache(context);

		// The permit-all policy lifts the thread checks, so disk and network calls on the main
		// thread are not flagged.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// An intent extra cd_fechar of 1 asks this screen to close at once; finish() does not
		// return early, so the rest of onCreate still runs, and the later check blocks the
		// auto-login.
		if (getFechar() == 1)
		{
			trimCache(context);
			LoginMain.this.finish();
		}

		editTextLoginCPF = (EditText) this.findViewById(R.id.editTextLoginCPF);
		editTextSenha = (EditText) this.findViewById(R.id.editTextLoginSenha);

		// Prefills the fields from the values saved by Login, which is what lets the auto-login
		// below work on the next launch.
		SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		editTextLoginCPF.setText(sp.getString("tx_cpf", ""));
		editTextSenha.setText(sp.getString("tx_senha", ""));

		btLogin = (Button) findViewById(R.id.btLogin);
		btLogin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both fields must be non-blank before a login request is attempted.
				if (Validator.isBlankOrNull(editTextLoginCPF.getText().toString()) || Validator.isBlankOrNull(editTextSenha.getText().toString()))
					EnviaAlertaSimples("Atenção", "CPF e Senha obrigatórios!");
				else
					Login();
			}
		});

		btCadastro = (Button) findViewById(R.id.btCadastro);
		btCadastro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EnviaAlertaSimples("Atenção", "No momento o cadastro de novos taxistas estão sendo feitos no DESPACHANTE CENTRAL - Rua das Flores, 100 - Centro - Cidade/UF");
			}
		});

		TextView txtEsqueceuSenha = (TextView) this.findViewById(R.id.textLoginEsqueceuSenha);

		txtEsqueceuSenha.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The tag "esqueceusenha" is the one turnOffDialoEsqueceuSenhaTaxistaFragment
				// later looks up to close this dialog.
				FragmentTransaction ftc = LoginMain.this.getSupportFragmentManager().beginTransaction();
				EsqueceuSenhaTaxistaFragment esqueceuSenhaDialog = new EsqueceuSenhaTaxistaFragment();
				esqueceuSenhaDialog.show(ftc, "esqueceusenha");
			}
		});

		TextView textLoginVersao = (TextView) this.findViewById(R.id.textLoginVersao);
		// Display label; the number 22 is also sent as cd_versao and compared against the server
		// version in VerificaAtualizacao.
		textLoginVersao.setText("V22");

		CriaDiretorioVolley();

		// The login starts on its own only when the screen was not opened to close and both saved
		// values are present.
		if (getFechar() != 1)
		{
			if (!Validator.isBlankOrNull(editTextLoginCPF.getText().toString()) && !Validator.isBlankOrNull(editTextSenha.getText().toString()))
			{
				Login();
			}
		}

	}

	/**
	 * Closes the forgot-password dialog if one is showing under its tag; does nothing when none is
	 * found.
	 */
	public void turnOffDialoEsqueceuSenhaTaxistaFragment()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		EsqueceuSenhaTaxistaFragment cdf = (EsqueceuSenhaTaxistaFragment) getSupportFragmentManager().findFragmentByTag("esqueceusenha");
		if (cdf != null)
		{
			cdf.dismiss();
			ft.remove(cdf);
		}
	}

	/**
	 * Scans the running services and returns true when one has exactly the given class name; any
	 * error counts as not running.
	 */
	private boolean VerificaAppLock(String servico)
	{
		boolean toReturnServicoIsRodando = false;
		try
		{
			ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo servicosRodando : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if (servico.equals(servicosRodando.service.getClassName()))
				{
					Log.i("SERVICOS_RODANDO SIM ", servicosRodando.getClass().getName());
					toReturnServicoIsRodando = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			Log.i("ERRO_VERIFICAR_SERVICO ", "Erro ao verificar serviço. Erro: " + ex);
			toReturnServicoIsRodando = false;
		}

		return toReturnServicoIsRodando;
	}

	/**
	 * exec starts the chmod process and returns without waiting for it, then the cache directory
	 * tree is created; a failed mkdirs is not reported.
	 */
	public void CriaDiretorioVolley()
	{
		try
		{
			String command = "chmod 777 -R /mnt/sdcard/data/";
			Runtime.getRuntime().exec(command);

			File f = new File("/mnt/sdcard/data/data/br.com.zaltemex/cache/volley/");
			f.mkdirs();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the app cache directory together with its contents; every exception is swallowed, so
	 * failure is silent.
	 */
	public static void trimCache(Context context)
	{
		try
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory())
			{
				deleteDir(dir);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Deletes depth first and stops at the first child that cannot be removed, returning false and
	 * leaving the rest; a plain file skips the loop and is deleted directly. The caller must pass
	 * a non-null file.
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Asks the server for the current version. If the app's 22 is equal or newer it sends code 2,
	 * which runs Login; otherwise it sends code 3, the update prompt. For example, server version
	 * "23" gives 22 < 23, so code 3.
	 */
	public void VerificaAtualizacao()
	{
		progressDialog = ProgressDialog.show(LoginMain.this, "Processando...", "Fazendo seu Login! Por favor, aguarde!", false, true);
		progressDialog.setCancelable(false);

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{

					parametros = new ArrayList<NameValuePair>();
					// The system date is the only parameter sent with the update check.
					parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

					String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/verificaatualizacaoveiculo28102015", parametros);

					XStream xstream = new XStream();
					xstream.alias("dados", TabAtualizacaoVeiculoObj.class);
					// Limits XStream to the record type, String and list classes; any other type
					// in the reply throws and ends in the connection-error alert below.
					configuraTiposPermitidos(xstream, TabAtualizacaoVeiculoObj.class);
					@SuppressWarnings("unchecked")
					List<TabAtualizacaoVeiculoObj> l = (List<TabAtualizacaoVeiculoObj>) xstream.fromXML(resp);

					// Each record in the reply overwrites tx_url_atualizacao and sends its own
					// message, so a reply with several records triggers several handler actions.
					for (TabAtualizacaoVeiculoObj tl : l)
					{
						tx_url_atualizacao = tl.getTx_url_atualizacao();

						Integer vl_versao_servidor = GeneralParser.parseInt(tl.getTx_versao());
						Integer vl_versao_app = GeneralParser.parseInt("22");

						if (vl_versao_app >= vl_versao_servidor)
						{
							LoginMain.this.progressDialog.dismiss();
							Message msg = new Message();
							msg.what = 2;
							mhandlerErro.sendMessage(msg);
						}
						else
						{
							LoginMain.this.progressDialog.dismiss();
							Message msg = new Message();
							msg.what = 3;
							mhandlerErro.sendMessage(msg);
						}
					}
				}
				catch (Exception e)
				{
					LoginMain.this.progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 1;
					Bundle b = new Bundle();
					b.putString("tx_titulo", "Conexão Servidor");
					b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
					msg.setData(b);
					mhandlerErro.sendMessage(msg);
				}
			}
		};

		thread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there even when worker threads send the
	 * message. Code 1 shows the title and message from the bundle, 2 runs Login, 3 offers the
	 * update, and 4 shows an alert whose OK closes the screen.
	 */
	private Handler mhandlerErro = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:

				AlertDialog.Builder Alert = new AlertDialog.Builder(LoginMain.this);
				Alert.setTitle(msg.getData().getString("tx_titulo"));
				Alert.setMessage(msg.getData().getString("tx_mensagem"));
				Alert.setNeutralButton("OK", null);
				Alert.show();
				break;
			// Reached after a version check that found no newer version, so the login goes ahead.
			case 2:
				Login();
				break;
			case 3:

				LoginMain.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						AlertDialog.Builder Alert = new AlertDialog.Builder(LoginMain.this);
						Alert.setTitle("ATENÇÃO");
						Alert.setMessage("Existe uma nova atualização, você será direcionado para o PlayStore para atualizar a versão!");
						Alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{

								final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
								try
								{
									// Tries the store app's market URI first and falls back to the
									// web page when no activity can handle it.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								}
								catch (ActivityNotFoundException anfe)
								{
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
							}
						});

						Alert.show();
					}
				});

				break;
			case 4:

				AlertDialog.Builder AlertSair = new AlertDialog.Builder(LoginMain.this);
				AlertSair.setTitle(msg.getData().getString("tx_titulo"));
				AlertSair.setMessage(msg.getData().getString("tx_mensagem"));
				AlertSair.setNeutralButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						LoginMain.this.finish();
					}
				});
				AlertSair.show();

				break;

			}
		}
	};

	/**
	 * Returns the int extra cd_fechar, or 0 when the intent has no extras; Bundle.getInt also
	 * yields 0 when the key is missing.
	 */
	public Integer getFechar()
	{
		Intent parametros = getIntent();
		Bundle parametrosRecebidos = null;
		Integer cd_fechar = 0;
		if (parametros != null)
		{
			parametrosRecebidos = parametros.getExtras();
			if (parametrosRecebidos != null)
			{
				System.out.println("Fechar" + parametrosRecebidos.getInt("cd_fechar"));
				cd_fechar = parametrosRecebidos.getInt("cd_fechar");
			}
		}

		return cd_fechar;
	}

	/**
	 * Same running-service scan as VerificaAppLock: true on an exact class-name match, false on no
	 * match or on any error.
	 */
	private boolean VerificaServicos(String servico)
	{
		boolean toReturnServicoIsRodando = false;
		try
		{
			ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			// os servicos que estão rodando
			for (ActivityManager.RunningServiceInfo servicosRodando : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if (servico.equals(servicosRodando.service.getClassName()))
				{
					Log.i("SERVICOS_RODANDO SIM ", servicosRodando.getClass().getName());
					toReturnServicoIsRodando = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			Log.i("ERRO_VERIFICAR_SERVICO ", "Erro ao verificar serviço. Erro: " + ex);
			toReturnServicoIsRodando = false;
		}

		return toReturnServicoIsRodando;
	}

	/**
	 * Permissions are checked in order. READ_PHONE_STATE is requested first; location is asked for
	 * only once that is granted, and only when neither fine nor coarse location is held. Only with
	 * all of these in place does the request run.
	 */
	public void Login()
	{
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 2; this branch saves nothing and sends no request.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 2);
		}
		else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 3. The typed credentials are saved here, so the next launch prefills
			// them and logs in automatically.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 3);
			
			SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("tx_cpf", editTextLoginCPF.getText().toString());
			editor.putString("tx_senha", editTextSenha.getText().toString());
			editor.commit();
				
		}
		else
		{
			// Not cancelable by the user; each outcome on the worker thread dismisses it.
			progressDialog = ProgressDialog.show(LoginMain.this, "Processando...", "Verificando atualização! Por favor, aguarde!", false, true);
			progressDialog.setCancelable(false);

			parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("tx_cpf", editTextLoginCPF.getText().toString()));
			parametros.add(new BasicNameValuePair("tx_senha", editTextSenha.getText().toString()));
			// Both identifiers need READ_PHONE_STATE, which the first branch ensures; the phone
			// number can be null when the SIM does not provide one.
			parametros.add(new BasicNameValuePair("tx_fone_logado", RetornaNumeroTelefone()));
			parametros.add(new BasicNameValuePair("tx_imei", RetornaNumeroIMEI()));
			parametros.add(new BasicNameValuePair("cd_versao", "22"));
			parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/logintaxista16022017", parametros);

						XStream xstream = new XStream();
						xstream.alias("dados", TabLoginObj.class);
						// Same type whitelist as the update check, with TabLoginObj as the record
						// type.
						configuraTiposPermitidos(xstream, TabLoginObj.class);
						@SuppressWarnings("unchecked")
						List<TabLoginObj> l = (List<TabLoginObj>) xstream.fromXML(resp);

						String tx_resp_permissoes;

						for (TabLoginObj tl : l)
						{
							// A cd_usuario of 0 means the login was refused, and tx_usuario then
							// carries the server's text. Text containing "vers" leads to the
							// update prompt; any other text is shown as an alert.
							if (tl.getCd_usuario() == 0)
							{
								if (tl.getTx_usuario().contains("vers"))
								{
									LoginMain.this.progressDialog.dismiss();
									Message msg = new Message();
									msg.what = 3;
									mhandlerErro.sendMessage(msg);
								}
								else
								{
									LoginMain.this.progressDialog.dismiss();
									Message msg = new Message();
									msg.what = 1;
									Bundle b = new Bundle();
									b.putString("tx_titulo", "Login");
									b.putString("tx_mensagem", tl.getTx_usuario());
									msg.setData(b);
									mhandlerErro.sendMessage(msg);
								}
							}
							else
							{
								// The server flags say which device checks apply; an empty result
								// means all of them passed and the login is accepted.
								tx_resp_permissoes = VerificaPermissoes(tl.getCk_applock(), tl.getCk_easy(), tl.getCk_99());

								if (Validator.isBlankOrNull(tx_resp_permissoes))
								{
									LoginMain.this.progressDialog.dismiss();

									// Stores the credentials and session data that other screens
									// read from the same preferences file.
									SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

									SharedPreferences.Editor editor = sp.edit();

									editor.putString("tx_cpf", editTextLoginCPF.getText().toString());
									editor.putString("tx_senha", editTextSenha.getText().toString());

									editor.putInt("cd_empresa", tl.getCd_empresa());
									editor.putString("tx_empresa", tl.getTx_empresa());

									editor.putInt("cd_usuario", tl.getCd_usuario());
									editor.putString("tx_usuario", tl.getTx_usuario());
									editor.putInt("cd_unidade", tl.getCd_unidade());

									editor.putString("tx_nome_taxista", tl.getTx_nome_taxista());
									editor.putString("tx_cpf_proprietario", tl.getTx_cpf_proprietario());
									editor.putString("tx_nome_proprietario", tl.getTx_nome_proprietario());

									editor.putString("tx_dados_taxista", tl.getTx_empresa() + " - UN : " + tl.getCd_unidade());

									editor.putInt("ck_bxpay", tl.getCk_bxpay());
									editor.putInt("ck_bxservicos", tl.getCk_bxservicos());
									editor.putInt("ck_30porcent", tl.getCk_30porcent());

									editor.commit();

									// Starts the main menu directly from the worker thread after
									// the preferences are committed.
									MenuTaxi(tl.getCd_empresa(), tl.getTx_empresa(), tl.getCd_usuario(), tl.getTx_usuario(), tl.getCd_unidade());

								}
								else
								{
									LoginMain.this.progressDialog.dismiss();
									Message msg = new Message();
									msg.what = 1;
									Bundle b = new Bundle();
									b.putString("tx_titulo", "Atenção");
									b.putString("tx_mensagem", tx_resp_permissoes + "Favor entrar em contato com a Diretoria.");
									msg.setData(b);
									mhandlerErro.sendMessage(msg);
								}
							}
							System.out.println(tl.getTx_usuario());
						}
					}
					catch (Exception e)
					{
						// Any failure, from the network, XML decoding or a forbidden type, ends in
						// the same connection-error alert.
						LoginMain.this.progressDialog.dismiss();
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("tx_titulo", "Conexão Servidor");
						b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
						msg.setData(b);
						mhandlerErro.sendMessage(msg);
					}
				}
			};

			thread.start();
		}

	}

	/**
	 * NoTypePermission.NONE clears every permission, then only null, primitives, the given record
	 * type, String, ArrayList and LinkedList are allowed; the reply's root must be one of the two
	 * list types for the cast to List to hold.
	 */
	public static void configuraTiposPermitidos(XStream xstream, Class<?> tipo)
	{
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { tipo, String.class, ArrayList.class, LinkedList.class });
	}

	/**
	 * Builds one line per failed check, each ending in a newline; an empty string means every
	 * requested check passed. A null flag throws when unboxed, is caught, and the text built so
	 * far is returned.
	 */
	public String VerificaPermissoes(Integer ck_applock, Integer ck_easy, Integer ck_99)
	{
		String tx_resposta = "";
		try
		{
			// The lock check fails when the named lock service is not running.
			if (ck_applock == 1)
			{
				if (!VerificaAppLock("com.domobile.applock.service.LockService"))
				{
					tx_resposta = tx_resposta + "Celular desbloqueado!\n";
				}
			}

			// Verificar EASY INSTALADO
			if (ck_easy == 1)
			{
				if (!VerificaDiretorio("br.com.easytaxista"))
				{
					tx_resposta = tx_resposta + "Easy Instalado!\n";
				}
			}

			if (ck_99 == 1)
			{
				// Verificar 99 INSTALADO
				if (!VerificaDiretorio("com.nineninetaxista"))
				{
					tx_resposta = tx_resposta + "99 Instalado!\n";
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return tx_resposta;
	}

	/**
	 * Returns false when any entry under the external Android data directory contains the given
	 * text (a substring match, not an exact name), and true otherwise.
	 */
	public boolean VerificaDiretorio(String tx_diretorio)
	{
		boolean ck_ok = true;

		String dir = "/mnt/sdcard/android/data/";

		File diretorio = new File(dir);
		// list() returns null when the directory cannot be read, and the loop then throws;
		// VerificaPermissoes catches that.
		String[] arquivos = diretorio.list();
		for (String string : arquivos)
		{
			if (string.contains(tx_diretorio))
			{
				ck_ok = false;
				Log.i("DiretorioOK", tx_diretorio);
				break;
			}
			else
			{
				Log.i("Diretorio", tx_diretorio);
			}
		}
		return ck_ok;
	}

	/**
	 * Passes the session fields to the main menu activity as extras.
	 */
	public void MenuTaxi(Integer cd_empresa, String tx_empresa, Integer cd_usuario, String tx_usuario, Integer cd_unidade)
	{
		Intent TelaPrincipal = new Intent(this, MenuPrincipalActivity.class);
		Bundle parametros = new Bundle();

		parametros.putInt("cd_empresa", cd_empresa);
		parametros.putInt("cd_usuario", cd_usuario);
		parametros.putString("tx_usuario", tx_usuario);
		parametros.putInt("cd_unidade", cd_unidade);
		parametros.putString("tx_empresa", tx_empresa);

		TelaPrincipal.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		TelaPrincipal.putExtras(parametros);
		startActivity(TelaPrincipal);
	}

	/**
	 * Returns the line number reported by the telephony service, or an empty string when that
	 * service is unavailable.
	 */
	public String RetornaNumeroTelefone()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String numero = "";
		if (telephonyManager != null)
		{
			numero = telephonyManager.getLine1Number();
		}

		return numero;
	}

	/**
	 * Returns the SIM card serial number, which Login sends as tx_imei; empty when the telephony
	 * service is unavailable.
	 */
	public String RetornaNumeroIMEI()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String numero = "";
		if (telephonyManager != null)
		{
			numero = telephonyManager.getSimSerialNumber();
		}

		return numero;
	}

	/**
	 * Returns the GSM location area code as text, or an empty string on non-GSM phones or when no
	 * cell location is known.
	 */
	public String RetornaAreaTelefone()
	{
		String ddd = "";

		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
		{
			GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

			if (location != null)
			{
				ddd = String.valueOf(location.getLac());
			}
		}

		return ddd;
	}

	/**
	 * Posts the alert to the UI thread, so worker threads can call it as well.
	 */
	public void EnviaAlertaSimples(final String tx_titulo, final String tx_mensagem)
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder Alert = new AlertDialog.Builder(LoginMain.this);
				Alert.setTitle(tx_titulo);
				Alert.setMessage(tx_mensagem);
				Alert.setNeutralButton("OK", null);
				Alert.show();
			}
		});
	}

	/**
	 * Downloads the package from tx_url_atualizacao, waits five seconds, then opens the installer;
	 * the screen is finished afterwards whether this succeeds or fails.
	 */
	public void update()
	{
		final String urlDownload = tx_url_atualizacao;

		progressDialog = ProgressDialog.show(LoginMain.this, "Atualização...", "Aguarde! Isso pode levar alguns minutos...", false, true);
		progressDialog.setCancelable(false);

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					final String PATH = LoginMain.downloadFile(urlDownload);

					// Fixed five-second pause between finishing the download and starting the
					// install intent.
					sleep(5000);

					LoginMain.installApplication(PATH);

				}
				catch (Exception e)
				{
					LoginMain.this.progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 1;
					Bundle b = new Bundle();
					b.putString("tx_titulo", "Conexão Servidor");
					b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
					msg.setData(b);
					mhandlerErro.sendMessage(msg);
				}
				finally
				{
					// Runs on both paths, so after a failure the screen closes while the error
					// alert is being posted.
					LoginMain.this.finish();
				}
			}
		};

		thread.start();
	}

	/**
	 * Opens a GET connection, creates the output file, runs chmod on it without waiting, then
	 * copies the body in 1024-byte chunks until read returns -1. Returns the fixed path that
	 * installApplication expects.
	 */
	private static String downloadFile(String urlDownload) throws MalformedURLException, IOException, ProtocolException, FileNotFoundException
	{
		URL url = new URL(urlDownload);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("GET");
		c.setDoOutput(false);
		c.connect();

		FileOutputStream fos = new FileOutputStream(new File("/mnt/sdcard/download/ZalteMexV2.apk"));

		String command = "chmod 777 /mnt/sdcard/download/ZalteMexV2.apk";

		Runtime.getRuntime().exec(command);

		InputStream is = c.getInputStream();

		byte[] buffer = new byte[1024];
		int len1 = 0;
		while ((len1 = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len1);
		}
		fos.close();
		is.close();

		return "/mnt/sdcard/download/ZalteMexV2.apk";
	}

	/**
	 * Deletes the fixed download path; a missing file or any error is ignored.
	 */
	public void DeletarArquivo()
	{
		File f = new File("/mnt/sdcard/download/ZalteMexV2.apk");

		try
		{
			f.delete();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Returns true only when Play services are available. A recoverable error shows the platform
	 * dialog; otherwise a toast is shown and the screen finishes. Both failure paths return false.
	 */
	private boolean checkPlayServices()
	{
		boolean ok = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}

			ok = false;
		}
		return ok;
	}

	/**
	 * Opens the package installer for the file through the static context, so setContext must
	 * already have run.
	 */
	private static void installApplication(String PATH)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File(PATH)), "application/vnd.android.package-archive");

		getContext().startActivity(intent);

	}

	/**
	 * The text is parsed as is, so callers must pass a complete URI such as one with the package
	 * scheme, or the delete intent will not resolve.
	 */
	public static void unInstallApplication(String packageName)
	{
		Uri packageURI = Uri.parse(packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		getContext().startActivity(uninstallIntent);
	}

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context context)
	{
		LoginMain.context = context;
	}

	/**
	 * Every path that closes this screen, whether the close extra, an update, handler code 4 or
	 * the Play services check, also stops the position service.
	 */
	@Override
	public void finish()
	{
		super.finish();

		Intent verificaPosicaoPausada = new Intent(this, EnviaPosicaoTaxistaService.class);
		stopService(verificaPosicaoPausada);

		Log.i("Finish", "Fim!");
	}
}
