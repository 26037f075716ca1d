/*
 * Collects a taxi driver's registration form, checks it when the send button is pressed, and posts
 * the fields to the server from a background thread. onCreate looks up the form views and wires
 * seven buttons: one that validates and sends, and six that each start the camera. Each camera
 * button passes an output file under the external Pictures folder and its own request code.
 * onActivityResult matches that request code back to the same file name and ImageView to show a
 * downscaled preview. Send failures reach the UI thread through mhandlerErro, which turns a
 * message with what == 1 into an alert dialog.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CadastroTaxistaActivity extends AppCompatActivity {

    /**
     * Request body for the registration post; a new list is created on each send inside the worker
     * thread before the fields are added.
     */
    ArrayList<NameValuePair> parametros;
    ProgressDialog progressDialog;

    /**
     * Preview targets assigned in onCreate and filled in onActivityResult; each is paired with one
     * file-name field and one request code below.
     */
    private ImageView imgCNH,imgFotoTaxista,imgRegistroCondutor,imgRegistroCondutorVerso,imgCertificadoPermissao,imgComprovanteResidencia;

    /**
     * Base names, without the .jpg extension, of the photo files in the external Pictures folder;
     * each is used both when the camera is launched and when the result is decoded, so both places
     * must keep building the same path.
     */
    private String arquivoCNH = "BXCHN";
    private String arquivoFotoTaxista = "BXFOTOTAXISTA";
    private String arquivoRegistroCondutor = "BXREGCONDUTOR";
    private String arquivoRegistroCondutorVerso = "BXREGCONDUTORVERSO";
    private String arquivoCertificadoPermissao = "BXCERTPERMISSAO";
    private String arquivoComprovanteResidencia = "BXCOMPRESIDENCIA";

    /**
     * Request codes that tie each camera launch to its branch in onActivityResult; they must stay
     * distinct, since the result is routed only by this value.
     */
    private static final int TIRAR_FOTO_CNH = 100;
    private static final int TIRAR_FOTO_REGISTRO_CONDUTOR = 200;
    private static final int TIRAR_FOTO_REGISTRO_CONDUTOR_VERSO = 300;
    private static final int TIRAR_FOTO_TAXISTA = 400;
    private static final int TIRAR_FOTO_CERTIFICADO_PERMISSAO = 500;
    private static final int TIRAR_FOTO_COMPROVANTE_RESIDENCIA = 600;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_taxista);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_cadastro_taxista);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Cadastro de Taxista");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        // Keeps the display from turning off while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Carrega os campos da tela
        final Spinner txtProprietario = (Spinner) findViewById(R.id.spinnerCadProprietario);
        // These locals are final so the click listener and the worker thread below can capture
        // them.
        final EditText txtNome = (EditText) findViewById(R.id.EditTextCadNome);
        final EditText txtEndereco = (EditText) findViewById(R.id.editTextCadEndereco);
        final EditText txtComplemento = (EditText) findViewById(R.id.editTextCadComplemento);
        final EditText txtBairro = (EditText) findViewById(R.id.editTextCadBairro);
        final Spinner txtCidade = (Spinner) findViewById(R.id.spinnerCadCidade);
        final EditText txtCPF = (EditText) findViewById(R.id.editTextCadCPF);
        final EditText txtDtNascimento = (EditText) findViewById(R.id.editTextCadDtNascimento);
        final Spinner txtSexo = (Spinner) findViewById(R.id.spinnerCadSexo);
        final EditText txtMae = (EditText) findViewById(R.id.editTextCadNomeMae);
        final EditText txtEmail = (EditText) findViewById(R.id.editTextCadEmail);
        final EditText txtConfEmail = (EditText) findViewById(R.id.editTextCadConfEmail);
        final EditText txtFone = (EditText) findViewById(R.id.editTextCadFone);
        final EditText txtSenha = (EditText) findViewById(R.id.editTextCadSenha);
        final EditText txtConfSenha = (EditText) findViewById(R.id.editTextCadConfSenha);
        final CheckBox boxCartaoCredito = (CheckBox) findViewById(R.id.CheckBoxCadCartaoCredito);
        final CheckBox boxCartaoCreditoElo = (CheckBox) findViewById(R.id.CheckBoxCadCartaoCreditoElo);
        final CheckBox boxCartaoCreditoAmerican = (CheckBox) findViewById(R.id.CheckBoxCadCartaoCreditoAmerican);
        final CheckBox boxArCondicionado = (CheckBox) findViewById(R.id.CheckBoxCadArCondicionado);
        final CheckBox boxCadeirante = (CheckBox) findViewById(R.id.CheckBoxCadCadeirante);
        final CheckBox boxSupermercado = (CheckBox) findViewById(R.id.CheckBoxCadSupermercado);
        final CheckBox boxMalaGrande = (CheckBox) findViewById(R.id.CheckBoxCadMalaGrande);
        final CheckBox boxAnimal = (CheckBox) findViewById(R.id.CheckBoxCadAnimal);
        final Spinner txtSelRadioTaxi = (Spinner) findViewById(R.id.spinnerCadRadioTaxi);
        final EditText txtRadioTaxi = (EditText) findViewById(R.id.editTextCadRadioTaxi);
        final EditText txtMarca = (EditText) findViewById(R.id.editTextCadMarca);
        final EditText txtModelo = (EditText) findViewById(R.id.editTextCadModelo);
        final EditText txtPlaca = (EditText) findViewById(R.id.editTextCadPlaca);
        final EditText txtNumeroUnidade = (EditText) findViewById(R.id.editTextCadNumeroUnidade);

        // The handler checks every rule before deciding and collects each failure in resp, so the
        // user sees the full list in one dialog rather than one error per press.
        Button btEnviaCadastro = (Button) findViewById(R.id.btCadEnviaCadastro);
        // Valida os campos e envia o cadastro
        btEnviaCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Holds one message line per failed rule; it is final so the Runnable below can
                // read it.
                final StringBuffer resp = new StringBuffer();

                // Spinners are checked by label text: an entry whose label contains the
                // placeholder word counts as no selection, so renaming the placeholder entries in
                // the spinner data would turn these checks off.
                if ((String.valueOf(txtProprietario.getSelectedItem())).contains("Proprietario")) {
                    resp.append("Proprietário ou Praça obrigatório!\n");
                }

                // Validator.isBlankOrNull decides emptiness for text fields; Complemento and
                // Confirme Senha have no presence check of their own.
                if (Validator.isBlankOrNull(txtNome.getText().toString())) {
                    resp.append("Nome obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtEndereco.getText().toString())) {
                    resp.append("Endereço obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtBairro.getText().toString())) {
                    resp.append("Bairro obrigatório!\n");
                }

                // Logs the selected city label under the tag Teste on every press.
                Log.i("Teste",String.valueOf(txtCidade.getSelectedItem()));

                if ((String.valueOf(txtCidade.getSelectedItem())).contains("Selecione")) {
                    resp.append("Cidade obrigatório!\n");
                }

                // The CPF format check runs only when the field is not blank, so an empty field
                // yields just the required message and not both.
                if (Validator.isBlankOrNull(txtCPF.getText().toString())) {
                    resp.append("CPF obrigatório!\n");
                } else if (!Validator.isValidCPF(txtCPF.getText().toString())) {
                    resp.append("CPF Inválido!\n");
                }

                if (Validator.isBlankOrNull(txtDtNascimento.getText().toString())) {
                    resp.append("Data de Nascimento Obriigatório!\n");
                }

                if ((String.valueOf(txtSexo.getSelectedItem())).contains("Selecione")) {
                    resp.append("Sexo obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtMae.getText().toString())) {
                    resp.append("Nome da Mãe obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtEmail.getText().toString())) {
                    resp.append("Email obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtConfEmail.getText().toString())) {
                    resp.append("Confirmação Email obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtFone.getText().toString())) {
                    resp.append("Telefone obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtSenha.getText().toString())) {
                    resp.append("Senha obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtMarca.getText().toString())) {
                    resp.append("Marca do Veiculo obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtModelo.getText().toString())) {
                    resp.append("Modelo do Veiculo obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtPlaca.getText().toString())) {
                    resp.append("Placa do Veiculo obrigatório!\n");
                }

                if (Validator.isBlankOrNull(txtNumeroUnidade.getText().toString())) {
                    resp.append("Unidade do Veiculo obrigatório!\n");
                }

                // These equality checks also run on blank fields; two empty fields match, so in
                // that case only the blank checks above report them, while Senha abc with an empty
                // confirmation adds the mismatch line.
                if (!txtEmail.getText().toString().equals(txtConfEmail.getText().toString())) {
                    resp.append("Email diferente do Confirme Email!\n");
                }

                if (!txtSenha.getText().toString().equals(txtConfSenha.getText().toString())) {
                        resp.append("Senha diferente do Confirme Senha!\n");
                }

                // The radio taxi name is required only when the spinner label contains SIM;
                // otherwise the text field is sent as typed, possibly empty.
                if ((String.valueOf(txtSelRadioTaxi.getSelectedItem())).contains("SIM")) {
                    if (Validator.isBlankOrNull(txtRadioTaxi.getText().toString())) {
                        resp.append("Nome da Radio Taxi obrigatório!\n");
                    }
                }

                // Every failed rule appends a whole line of text, so a length above 1 means at
                // least one rule failed; an empty buffer falls through to the send branch.
                if (resp.length() > 1) {
                    // onClick already runs on the UI thread, so runOnUiThread runs this Runnable
                    // at once; the dialog shows all collected lines together.
                    runOnUiThread(new Runnable() {
                        public void run()
                        {

                            AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroTaxistaActivity.this);
                            Alert.setTitle("Atenção");

                            Alert.setMessage(resp.toString());
                            Alert.setNeutralButton("OK", null);
                            Alert.show();

                        }});
                } else {

                    // The post runs on a new thread because Android does not allow network calls
                    // on the main thread; the thread reads the views when it runs, not when the
                    // button was pressed.
                    new Thread() {
                        public void run() {
                            try {

                                // Field names here are the parameter keys the server receives;
                                // spinner entries are sent as their label text.
                                parametros = new ArrayList<NameValuePair>();
                                parametros.add(new BasicNameValuePair("tx_proprietario", String.valueOf(txtProprietario.getSelectedItem())));
                                parametros.add(new BasicNameValuePair("tx_nome", txtNome.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_endereco", txtEndereco.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_complemento", txtComplemento.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_bairro", txtBairro.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_cidade", String.valueOf(txtCidade.getSelectedItem())));
                                parametros.add(new BasicNameValuePair("tx_cpf", txtCPF.getText().toString()));
                                parametros.add(new BasicNameValuePair("dt_nascimento", txtDtNascimento.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_sexo", String.valueOf(txtSexo.getSelectedItem())));
                                parametros.add(new BasicNameValuePair("tx_nome_mae", txtMae.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_email", txtEmail.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_fone", txtFone.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_senha", txtSenha.getText().toString()));
                                // Check boxes are sent as 1 when checked and 2 when not; for
                                // example, with only the credit card box checked,
                                // ck_cartao_credito is 1 and the other seven check-box flags are
                                // 2.
                                parametros.add(new BasicNameValuePair("ck_cartao_credito", boxCartaoCredito.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_cartao_credito_elo", boxCartaoCreditoElo.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_cartao_credito_american", boxCartaoCreditoAmerican.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_ar_condicionado", boxArCondicionado.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_cadeirante", boxCadeirante.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_supermercado", boxSupermercado.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_mala_grande", boxMalaGrande.isChecked() ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("ck_animal", boxAnimal.isChecked() ? "1" : "2"));
                                // Uses the same 1/2 scheme, but the value comes from whether the
                                // spinner label contains SIM.
                                parametros.add(new BasicNameValuePair("ck_radio_taxi", String.valueOf(txtSelRadioTaxi.getSelectedItem()).contains("SIM") ? "1" : "2"));
                                parametros.add(new BasicNameValuePair("tx_radio_taxi", txtRadioTaxi.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_marca", txtMarca.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_modelo", txtModelo.getText().toString()));
                                parametros.add(new BasicNameValuePair("tx_placa", txtPlaca.getText().toString()));
                                parametros.add(new BasicNameValuePair("cd_unidade", txtNumeroUnidade.getText().toString()));
                                // dt_system takes whatever string UtilBean.DateSystem returns at
                                // send time.
                                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                                // No success message is shown after this call; only an exception
                                // while building or sending the request gives the user feedback,
                                // through the handler below.
                                jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/cadastrotaxista", parametros);

                            }catch (Exception ex) {
                                ex.printStackTrace();
                                // A dialog cannot be built on this worker thread, so the error is
                                // packed into a Message with what = 1 and the title and text in
                                // its Bundle for mhandlerErro to show on the main thread.
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putString("tx_titulo", "Conexão Servidor");
                                b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                                msg.setData(b);
                                mhandlerErro.sendMessage(msg);
                            }
                        }
                    }.start();

                }

            }
        });

        // Each photo button builds the same path that onActivityResult later decodes and passes it
        // as EXTRA_OUTPUT, so the camera app writes the full-size image to that file instead of
        // returning it in the result Intent.
        imgCNH = (ImageView) findViewById(R.id.imageViewCadCNH);
        Button btImgCNH = (Button) findViewById(R.id.btCadCNH);
        btImgCNH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taking the same photo again reuses this file name, so each new capture
                // overwrites the previous one.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoCNH +".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_CNH);


            }
        });

        // Driver portrait: arquivoFotoTaxista with request code TIRAR_FOTO_TAXISTA, shown in
        // imgFotoTaxista.
        imgFotoTaxista = (ImageView) findViewById(R.id.imageViewCadFotoTaxista);
        Button btImgFotoTaxista = (Button) findViewById(R.id.btCadFotoTaxista);
        btImgFotoTaxista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoFotoTaxista +".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_TAXISTA);


            }
        });

        // Front of the driver registration document: arquivoRegistroCondutor with
        // TIRAR_FOTO_REGISTRO_CONDUTOR.
        imgRegistroCondutor = (ImageView) findViewById(R.id.imageViewCadRegistroCondutor);
        Button btImgRegistroCondutor = (Button) findViewById(R.id.btCadRegistroCondutor);
        btImgRegistroCondutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoRegistroCondutor+".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_REGISTRO_CONDUTOR);


            }
        });

        // Back of the same document: arquivoRegistroCondutorVerso with
        // TIRAR_FOTO_REGISTRO_CONDUTOR_VERSO.
        imgRegistroCondutorVerso = (ImageView) findViewById(R.id.imageViewCadRegistroCondutorVerso);
        Button btImgRegistroCondutorVerso = (Button) findViewById(R.id.btCadRegistroCondutorVerso);
        btImgRegistroCondutorVerso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoRegistroCondutorVerso +".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_REGISTRO_CONDUTOR_VERSO);


            }
        });

        // Permission certificate: arquivoCertificadoPermissao with
        // TIRAR_FOTO_CERTIFICADO_PERMISSAO.
        imgCertificadoPermissao = (ImageView) findViewById(R.id.imageViewCadCertificadoPermissao);
        Button btImgCertificadoPermissao = (Button) findViewById(R.id.btCadCertificadoPermissao);
        btImgCertificadoPermissao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoCertificadoPermissao +".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_CERTIFICADO_PERMISSAO);


            }
        });

        // Proof of residence: arquivoComprovanteResidencia with TIRAR_FOTO_COMPROVANTE_RESIDENCIA.
        imgComprovanteResidencia = (ImageView) findViewById(R.id.imageViewCadComprovanteResidencia);
        Button btImgComprovanteResidencia = (Button) findViewById(R.id.btCadComprovanteResidencia);
        btImgComprovanteResidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoComprovanteResidencia +".jpg");
                Uri imageUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TIRAR_FOTO_COMPROVANTE_RESIDENCIA);


            }
        });


    }

    // Mostra uma miniatura (1/8) da foto tirada na ImageView correspondente
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code selects the file name and ImageView; branch order does not matter
        // because the codes are distinct, and a code not listed here is ignored.
        if (requestCode == TIRAR_FOTO_CNH) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 keeps one pixel in eight along each side, so a 4000x3000 photo
                // decodes to about 500x375 and the preview avoids holding a full-size bitmap in
                // memory.
                options.inSampleSize = 8;
                // decodeFile returns null when the file is missing or cannot be decoded, and
                // setImageBitmap(null) then clears the preview.
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoCNH +".jpg", options);
                imgCNH.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                // A cancelled capture leaves the previous preview unchanged; any other code that
                // is not RESULT_OK shows a different toast.
                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == TIRAR_FOTO_REGISTRO_CONDUTOR) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                // Same decode at a 1/8 scale as the CNH branch, reading the registration file
                // name.
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoRegistroCondutor +".jpg", options);
                imgRegistroCondutor.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == TIRAR_FOTO_REGISTRO_CONDUTOR_VERSO) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoRegistroCondutorVerso +".jpg", options);
                imgRegistroCondutorVerso.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == TIRAR_FOTO_CERTIFICADO_PERMISSAO) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoCertificadoPermissao+".jpg", options);
                imgCertificadoPermissao.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == TIRAR_FOTO_TAXISTA) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoFotoTaxista+".jpg", options);
                imgFotoTaxista.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == TIRAR_FOTO_COMPROVANTE_RESIDENCIA) {
            if (resultCode == RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/Pictures/"+ arquivoComprovanteResidencia +".jpg", options);
                imgComprovanteResidencia.setImageBitmap(bitmap);

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "Cancelou", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(this, "Saiu", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper and handleMessage runs there, where showing a dialog is allowed.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; messages with other codes are dropped without effect.
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroTaxistaActivity.this);
                    // Title and text come from the Bundle keys tx_titulo and tx_mensagem set by
                    // the sending thread.
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
            }
        }
    };

    /**
     * Only logs the lifecycle event; nothing is saved or released here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
    }

    /**
     * Only logs; the sending thread is not stopped when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");
    }

}
