/*
 * Stand-in for the taxi central's HTTP backend and the Distance Matrix lookup, for running the app
 * under Robolectric here (JDK only: com.sun.net.httpserver). The app's URLs stay as written; the JVM
 * settings http.proxyHost=127.0.0.1 and http.proxyPort=<port> send them to this server, which routes
 * each absolute URI by its path. State lives in memory, seeded from a data file (central.txt beside
 * this file, whose comment lines describe the format); answers are computed from it and the request.
 *
 * Run:   java stubs/backend/CentralBackend.java <port> [data file]   (default stubs/backend/central.txt)
 * Tests: CentralBackend b = CentralBackend.start(0, dataFile); ... b.port() ... b.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

public class CentralBackend {

    // Fields of the Tab...Obj classes the app reads each answer into (XStream rejects any other element)
    static final String LOGIN = "cd_empresa cd_usuario cd_unidade tx_usuario tx_empresa ck_applock ck_easy ck_99 ck_bxpay tx_nome_taxista tx_cpf_proprietario tx_nome_proprietario ck_bxservicos ck_30porcent",
            STATUS = "cd_status_retorno tx_status_retorno",
            CORRIDA = "cd_codigo tx_nome tx_telefone tx_endereco tx_numero tx_complemento tx_bairro tx_cidade tx_cep tx_referencia cd_tipo_pagto ck_porta_malas cd_status cd_taxi cd_empresa cd_status_taxista tx_latitude tx_longitude tx_tipo_pagamento tx_cliente tx_autorizador tx_solicitacao cd_tipo_consulta vl_desconto_tipo_pagto vl_porcent_desconto_tipo_pagto vl_corrida_bx tx_endereco_destino_solicitado tx_numero_destino_solicitado tx_complemento_destino_solicitado tx_bairro_destino_solicitado tx_cidade_destino_solicitado ck_prepago tx_latitude_destino_solicitado tx_longitude_destino_solicitado",
            MENSAGEM = "cd_codigo tx_titulo tx_mensagem dt_mensagem ck_confirmacao_leitura ck_pergunta cd_resposta",
            VIAGEM = "cd_corrida tx_cliente tx_tel_cliente tx_nome tx_endereco tx_numero tx_bairro tx_cidade tx_endereco_destino_solicitado tx_numero_destino_solicitado tx_bairro_destino_solicitado tx_cidade_destino_solicitado tx_complemento_destino_solicitado dt_viagem hr_viagem vl_viagem",
            LISTA_VIAGENS = "cd_viagem tx_cliente tx_data_hora tx_nome cd_status",
            NOTIFICACAO = "cd_codigo tx_notificacao",
            PONTO = "cd_codigo vl_distancia tx_latitude_ponto tx_longitude_ponto",
            CANCELAMENTO = "cd_codigo tx_descricao",
            AUTORIZADOR = "cd_cliente cd_autorizador tx_cliente tx_endereco tx_cidade tx_cnpj tx_nome_autorizador",
            SERVICOS = "ck_bxpay ck_aceita_boleto ck_aceita_paypal ck_aceita_voucher cd_plano_bx cd_plano_boleto tx_cpf_bancario tx_nome_bancario tx_banco tx_agencia tx_cc tx_cc_digito tx_telefone_bancario",
            PROMOCAO = "tx_cpf_taxista tx_nome_taxista tx_banco tx_agencia tx_cc tx_cc_digito",
            GERAL = "cd_corrida dt_corrida tx_tipo_pagamento vl_corrida",
            RESUMO = "tx_servico vl_qtde vl_total vl_bx vl_liquido",
            CREDITOS = "dt_credito tx_descricao tx_tipo vl_credito",
            BXPAY = "cd_corrida dt_solicitacao dt_credito tx_descricao vl_corrida vl_bx ck_bloqueado vl_credito";

    static final double VELOCIDADE_KMH = 30; // Distance Matrix: duration at this fixed speed

    private final Map<String, List<Map<String, String>>> tabelas = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> rotas = new HashMap<>();
    private HttpServer server;
    private boolean log;

    public static CentralBackend start(int port, Path dataFile) throws IOException {
        CentralBackend b = new CentralBackend();
        for (String l : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (l.isBlank() || l.startsWith("#")) continue;
            String[] c = l.split(";");
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < c.length; i++) r.put(c[i].substring(0, c[i].indexOf('=')).trim(), c[i].substring(c[i].indexOf('=') + 1).trim());
            b.t(c[0].trim()).add(r);
        }
        b.rotas();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::atende);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    // For tests: the client cancels the ride; the unit that had it turns busy (2), which the position answer then gives
    public synchronized boolean clienteCancela(int cdCorrida) {
        Map<String, String> c = um("corrida", "cd_codigo", "" + cdCorrida, "cd_status", "4,6,19");
        if (c == null) return false;
        if (!"4".equals(c.get("cd_status"))) um("unidade", "cd_unidade", c.get("cd_taxi")).put("cd_status", "2");
        c.put("cd_status", "2");
        return true;
    }

    // For tests: a copy of a table's records as they are now (e.g. "corrida", "mensagem", "registro")
    public synchronized List<Map<String, String>> tabela(String nome) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : t(nome)) l.add(new LinkedHashMap<>(r));
        return l;
    }

    public static void main(String[] a) throws IOException {
        CentralBackend b = start(Integer.parseInt(a[0]), Paths.get(a.length > 1 ? a[1] : "stubs/backend/central.txt"));
        b.log = true;
        System.out.println("CentralBackend on 127.0.0.1:" + b.port());
    }

    private synchronized void atende(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), resp;
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Function<Map<String, String>, String> rota = rotas.get(path);
        int codigo = rota == null ? 404 : 200;
        try {
            resp = rota == null ? "no route for " + path : rota.apply(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            codigo = 500;
            resp = e.toString();
        }
        if (log || codigo != 200) System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> " + codigo + " " + resp);
        byte[] b = resp.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (!resp.startsWith("<") ? "text/plain" : resp.startsWith("<html") ? "text/html" : "text/xml") + "; charset=UTF-8");
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // Form body or query string (UTF-8); empty pieces, such as Volley's trailing '&', are skipped
    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String par : s.split("&")) {
            int k = par.indexOf('=');
            if (!par.isEmpty()) p.put(dec(k < 0 ? par : par.substring(0, k)), k < 0 ? "" : dec(par.substring(k + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private List<Map<String, String>> t(String tabela) { return tabelas.computeIfAbsent(tabela, k -> new ArrayList<>()); }

    // Records of the table whose fields match the field,value pairs (a value may list alternatives: "6,19")
    private List<Map<String, String>> todos(String tabela, String... cv) {
        List<Map<String, String>> l = new ArrayList<>();
        linha:
        for (Map<String, String> r : t(tabela)) {
            for (int i = 0; i < cv.length; i += 2) if (!Arrays.asList(cv[i + 1].split(",")).contains(r.getOrDefault(cv[i], ""))) continue linha;
            l.add(r);
        }
        return l;
    }

    private Map<String, String> um(String tabela, String... cv) {
        List<Map<String, String>> l = todos(tabela, cv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Map<String, String> m(String... cv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < cv.length; i += 2) r.put(cv[i], cv[i + 1]);
        return r;
    }

    // <linked-list><dados><field>value</field>...</dados>...</linked-list>: XStream reads it with alias "dados"
    // into a LinkedList, a type that every reader of the app allows (LoginMain allows no bare List)
    private static String lista(Collection<Map<String, String>> l, String campos) {
        StringBuilder x = new StringBuilder("<linked-list>");
        for (Map<String, String> r : l) {
            x.append("<dados>");
            for (String c : campos.split(" ")) x.append('<').append(c).append('>').append(esc(v(r, c))).append("</").append(c).append('>');
            x.append("</dados>");
        }
        return x.append("</linked-list>").toString();
    }

    private static String v(Map<String, String> r, String c) {
        String s = r == null ? null : r.get(c);
        return s != null ? s : c.matches("(cd|ck|vl)_.*") ? "0" : "";
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String status(int cd, String tx) { return lista(List.of(m("cd_status_retorno", "" + cd, "tx_status_retorno", tx)), STATUS); }

    private static String q(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (RuntimeException e) { return 0; }
    }

    private static String real(double d) { return String.format(Locale.ROOT, "%.2f", d).replace('.', ','); }

    private static String agora() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")); }

    private static String digitos(String s) { return s.replaceAll("\\D", ""); }

    private Map<String, String> unidade(Map<String, String> p) { return um("unidade", "cd_unidade", q(p, "cd_unidade")); }

    private Map<String, String> emCorrida(String cdUnidade) { return um("corrida", "cd_taxi", cdUnidade, "cd_status", "6,19"); }

    // The code the position service acts on: 3 ride accepted, 99 passenger on board (the service turns it into 3
    // and posts every 60 s), 8 a ride waits for the free unit, 9 a trip does, else the unit's status
    // (1 free, 2 busy; also 2 after the client cancelled the unit's ride)
    private int codigoPosicao(Map<String, String> u) {
        String un = u.get("cd_unidade"), livre = "1".equals(u.get("cd_status")) ? un : "-";
        Map<String, String> c = emCorrida(un);
        if (c != null) return "19".equals(c.get("cd_status")) ? 99 : 3;
        if (um("corrida", "cd_taxi", livre, "cd_status", "4") != null) return 8;
        if (um("viagem", "cd_unidade", livre, "cd_status", "9") != null) return 9;
        return num(u.get("cd_status"));
    }

    private void posicao(Map<String, String> u, Map<String, String> p) {
        u.put("tx_latitude", q(p, "tx_latitude"));
        u.put("tx_longitude", q(p, "tx_longitude"));
    }

    // Name of the payment form a finished ride was paid with (the ride's own form when the code is not in the table)
    private String pagamento(Map<String, String> c) {
        Map<String, String> f = um("pagamento", "cd_tipo_pagto", c.getOrDefault("cd_tipo_pagto_final", ""));
        return f != null ? f.get("tx_tipo_pagamento") : c.getOrDefault("tx_tipo_pagamento", "").isEmpty() ? "OUTROS" : c.get("tx_tipo_pagamento");
    }

    // A ride created for the unit of the request, already accepted by it
    private Map<String, String> novaCorrida(Map<String, String> p, String... cv) {
        int n = 5000;
        for (Map<String, String> c : t("corrida")) n = Math.max(n, num(c.get("cd_codigo")));
        Map<String, String> c = m("cd_codigo", "" + (n + 1), "cd_empresa", q(p, "cd_empresa"), "cd_taxi", q(p, "cd_unidade"), "cd_status", "6",
                "tx_latitude", q(p, "tx_latitude"), "tx_longitude", q(p, "tx_longitude"), "tx_solicitacao", agora());
        c.putAll(m(cv));
        t("corrida").add(c);
        return c;
    }

    // Finished rides of the unit on the day/month/year asked for (each filter only when sent)
    private List<Map<String, String>> finalizadas(Map<String, String> p) {
        List<Map<String, String>> l = new ArrayList<>();
        String[] filtro = {"tx_dia", "tx_mes", "tx_ano"};
        corrida:
        for (Map<String, String> c : todos("corrida", "cd_taxi", q(p, "cd_unidade"), "cd_status", "7")) {
            String[] d = c.get("dt_corrida").split("[/ ]");
            for (int i = 0; i < 3; i++) if (p.containsKey(filtro[i]) && num(d[i]) != num(q(p, filtro[i]))) continue corrida;
            l.add(c);
        }
        return l;
    }

    private void r(String path, Function<Map<String, String>, String> f) { rotas.put(path, f); }

    private void rotas() {
        // Login and account
        r("/baixadataxi/logintaxista16022017", p -> {
            Map<String, String> t = um("taxista", "tx_cpf", digitos(q(p, "tx_cpf")));
            String erro = num(q(p, "cd_versao")) < num(um("config").get("cd_versao")) ? "Há uma nova versão do aplicativo! Atualize para entrar."
                    : t == null || !t.get("tx_senha").equals(q(p, "tx_senha")) ? "CPF ou senha inválidos!" : null;
            if (erro != null) return lista(List.of(m("cd_usuario", "0", "tx_usuario", erro)), LOGIN);
            Map<String, String> r = new HashMap<>(t);
            r.put("ck_30porcent", v(unidade(t), "ck_30porcent"));
            return lista(List.of(r), LOGIN);
        });
        r("/baixadataxi/esqueceusenhataxista", p -> {
            Map<String, String> t = um("taxista", "tx_cpf", digitos(q(p, "tx_cpf")));
            return t == null ? "CPF não cadastrado!" : "Sua senha foi enviada para o e-mail " + t.get("tx_email") + "!";
        });
        for (String s : new String[]{"/app/appveiculoenviorequestlocalizacorrida", "/app/appveiculoerros", "/app/appveiculoaberturatelaaceite", "/baixadataxi/cadastrotaxista"})
            r(s, p -> {
                Map<String, String> x = new LinkedHashMap<>(p);
                x.put("rota", s);
                t("registro").add(x);
                return "1";
            });

        // Unit: status, position, balance, premium, 30% OFF
        r("/app/taxistatus", p -> {
            Map<String, String> u = unidade(p);
            if (u == null || emCorrida(u.get("cd_unidade")) != null)
                return status(3, "NAO CONSEGUI ATUALIZAR SEU STATUS! " + (u == null ? "Unidade não cadastrada." : "Finalize a sua corrida."));
            u.put("cd_status", q(p, "cd_status"));
            posicao(u, p);
            return status(num(q(p, "cd_status")), "Status atualizado: " + ("1".equals(q(p, "cd_status")) ? "LIVRE" : "OCUPADO") + "!");
        });
        r("/central/posicaotaxistatransparente12112016", p -> {
            Map<String, String> u = unidade(p);
            if (u == null) return "0";
            posicao(u, p);
            u.put("cd_ponto_taxi", q(p, "cd_ponto_taxi"));
            u.put("tx_endereco", q(p, "tx_endereco"));
            return "" + codigoPosicao(u);
        });
        r("/central/listapontos", p -> lista(todos("ponto", "cd_empresa", q(p, "cd_empresa")), PONTO));
        r("/app/verificacreditounidade", p -> real(dbl(v(unidade(p), "vl_saldo"))));
        r("/app/verificabxpremium", p -> v(unidade(p), "ck_premium"));
        r("/app/aceiterecusa30porcent", p -> {
            Map<String, String> u = unidade(p);
            if (u == null) return "0";
            u.put("ck_30porcent", "1".equals(q(p, "ck_resp")) ? "1" : "0");
            return "1";
        });

        // Rides: offer, accept/refuse, boarding, cancel, finish, own rides
        r("/app/verificacorridataxista20112016", p -> lista(Collections.singletonList(um("corrida", "cd_taxi", q(p, "cd_unidade"), "cd_status", q(p, "cd_status"))), CORRIDA));
        r("/app/verificacorridafinalizada20112016", p -> lista(Collections.singletonList(emCorrida(q(p, "cd_unidade"))), CORRIDA));
        r("/app/aceiterecusa29092016", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_codigo"), "cd_taxi", q(p, "cd_unidade"), "cd_status", "4");
            if (c == null) return status(4, "Esta corrida não está mais disponível para você!");
            if (!"6".equals(q(p, "cd_status"))) {
                c.put("cd_taxi", "0");
                return status(1, "Corrida recusada!");
            }
            c.putAll(m("cd_status", "6", "tx_distancia_tempo", q(p, "tx_distancia_tempo")));
            return status(1, "Corrida aceita!");
        });
        r("/app/cancelamentocorrida", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_corrida"), "cd_status", "6,19");
            if (c == null) return "0";
            c.put("cd_status", q(p, "cd_status"));
            return "1";
        });
        r("/app/listacancelamentocorridas", p -> lista(t("cancelamento"), CANCELAMENTO));
        r("/app/aceiterecusa", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_codigo"), "cd_taxi", q(p, "cd_unidade"), "cd_status", "6,19");
            if (c == null) return status(0, "Corrida não encontrada!");
            c.putAll(m("cd_status", q(p, "cd_status"), "cd_cancelamento", q(p, "cd_cancelamento")));
            unidade(p).put("cd_status", "1");
            return status(1, "Corrida cancelada!");
        });
        r("/app/finalizacaocorridas", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_codigo"), "cd_taxi", q(p, "cd_unidade"), "cd_status", "6,19");
            if (c == null) return status(0, "Corrida não encontrada ou já finalizada!");
            double vl = dbl(q(p, "vl_corrida")), liq = p.containsKey("vl_liquido") ? dbl(q(p, "vl_liquido")) : vl;
            c.putAll(m("cd_status", "7", "dt_corrida", agora(), "vl_corrida", "" + vl, "vl_liquido", "" + liq, "cd_tipo_pagto_final", q(p, "cd_tipo_pagto_final"),
                    "tx_latitude_final", q(p, "tx_latitude_destino"), "tx_longitude_final", q(p, "tx_longitude_destino")));
            unidade(p).put("cd_status", "1");
            return status(1, "Corrida " + c.get("cd_codigo") + " finalizada! " + pagamento(c) + " R$ " + real(vl));
        });
        r("/app/geracorridaavulsa", p -> {
            Map<String, String> u = unidade(p);
            if (u == null || emCorrida(u.get("cd_unidade")) != null) return status(0, u == null ? "Unidade não cadastrada!" : "Você já tem uma corrida em andamento!");
            return status(num(novaCorrida(p, "tx_nome", "CORRIDA AVULSA", "tx_cliente", "null", "cd_tipo_consulta", "2").get("cd_codigo")), "Corrida avulsa criada!");
        });
        r("/app/verificaautorizadorboleto", p -> lista(todos("autorizador", "cd_empresa", q(p, "cd_empresa"), "tx_codigo_autorizador", q(p, "tx_codigo_autorizador")), AUTORIZADOR));
        r("/app/geracorridaboleto", p -> {
            Map<String, String> a = um("autorizador", "cd_empresa", q(p, "cd_empresa"), "cd_cliente", q(p, "cd_cliente"), "cd_autorizador", q(p, "cd_autorizador"));
            if (a == null || unidade(p) == null) return "0";
            return novaCorrida(p, "tx_nome", a.get("tx_nome_autorizador"), "tx_cliente", a.get("tx_cliente"), "tx_autorizador", a.get("tx_nome_autorizador"), "tx_endereco", a.get("tx_endereco"),
                    "tx_cidade", a.get("tx_cidade"), "tx_tipo_pagamento", "BOLETO", "cd_tipo_pagto", "6", "cd_usuario", q(p, "cd_usuario")).get("cd_codigo");
        });
        r("/app/enviarecibosmsbxpay", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_corrida"), "cd_status", "7");
            if (c == null) return "Corrida não encontrada ou não finalizada!";
            if (q(p, "tx_fone").isBlank()) return "Informe o telefone do cliente!";
            c.put("tx_fone_recibo", q(p, "tx_fone"));
            return "1";
        });
        r("/baixadataxi/listanotificacoes", p -> lista(t("notificacao"), NOTIFICACAO));
        r("/baixadataxi/envianotificacaotaxista", p -> {
            Map<String, String> c = um("corrida", "cd_codigo", q(p, "cd_corrida"));
            if (c == null || um("notificacao", "cd_codigo", q(p, "cd_notificacao")) == null) return "0";
            c.merge("cd_notificacoes", q(p, "cd_notificacao"), (a, b) -> a + "," + b);
            return "1";
        });

        // Central messages: pushed once (menu and ride screen), list, one message, read / yes-no answer
        Function<Map<String, String>, String> push = p -> {
            List<Map<String, String>> l = todos("mensagem", "cd_unidade", q(p, "cd_unidade"), "ck_push", "1");
            l.forEach(x -> x.put("ck_push", "0"));
            return lista(l, MENSAGEM);
        };
        r("/app/verificanotificacoescentralbx12122016", push);
        r("/app/verificanotificacoescentralbx13112016", push);
        r("/baixadataxi/listamensagensbx", p -> lista(todos("mensagem", "cd_unidade", q(p, "cd_unidade")), MENSAGEM));
        r("/transportefacil/verificanotificacoescentralbx12122016", p -> lista(todos("mensagem", "cd_codigo", q(p, "cd_mensagem"), "cd_unidade", q(p, "cd_unidade")), MENSAGEM));
        r("/transportefacil/confirmacaoleituramensagembx", p -> {
            Map<String, String> x = um("mensagem", "cd_codigo", q(p, "cd_mensagem"));
            if (x == null) return "0";
            x.put("ck_confirmacao_leitura", "1");
            if (num(q(p, "cd_resposta")) > 0) x.put("cd_resposta", q(p, "cd_resposta"));
            return "1";
        });

        // Trips
        r("/app/verificaviagem", p -> lista(todos("viagem", "cd_unidade", q(p, "cd_unidade"), "cd_status", "9"), VIAGEM));
        r("/app/aceiterecusaviagem", p -> {
            Map<String, String> v = um("viagem", "cd_corrida", q(p, "cd_corrida"), "cd_unidade", q(p, "cd_unidade"), "cd_status", "9");
            if (v == null) return "0";
            v.put("1".equals(q(p, "cd_status")) ? "cd_status" : "cd_unidade", "0");
            return "1";
        });
        r("/baixadataxi/listaviagensunidade", p -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> v : todos("viagem", "cd_unidade", q(p, "cd_unidade"), "cd_status", "0,19,7"))
                l.add(m("cd_viagem", v.get("cd_corrida"), "tx_cliente", v.get("tx_cliente"), "tx_nome", v.get("tx_nome"), "tx_data_hora", v.get("dt_viagem") + " " + v.get("hr_viagem"), "cd_status", v.get("cd_status")));
            return lista(l, LISTA_VIAGENS);
        });
        r("/baixadataxi/verificaviagem", p -> lista(todos("viagem", "cd_corrida", q(p, "cd_corrida"), "cd_unidade", q(p, "cd_unidade")), VIAGEM));
        r("/baixadataxi/aceiterecusaviagem", p -> {
            Map<String, String> v = um("viagem", "cd_corrida", q(p, "cd_corrida"), "cd_unidade", q(p, "cd_unidade"), "cd_status", "0,19");
            if (v == null) return "0";
            v.put("cd_status", q(p, "cd_status"));
            if ("7".equals(q(p, "cd_status"))) v.putAll(m("tx_latitude_final", q(p, "tx_latitude"), "tx_longitude_final", q(p, "tx_longitude"), "tx_endereco_final", q(p, "tx_endereco")));
            return "1";
        });

        // BX services and promotions: what is sent is stored and given back
        r("/app/verificaservicosbx", p -> lista(Collections.singletonList(um("servicos", "cd_unidade", q(p, "cd_unidade"))), SERVICOS));
        r("/app/servicosconfig", p -> {
            if (unidade(p) == null) return "0";
            Map<String, String> s = um("servicos", "cd_unidade", q(p, "cd_unidade"));
            if (s == null) t("servicos").add(s = new LinkedHashMap<>());
            s.putAll(p);
            return "1";
        });
        r("/transportefacil/verificapromocoesconfig", p -> {
            String cpf = digitos(q(p, "tx_cpf_taxista"));
            Map<String, String> x = um("promocao", "tx_cpf_taxista", cpf);
            return lista(List.of(x != null ? x : m("tx_cpf_taxista", cpf, "tx_nome_taxista", v(um("taxista", "tx_cpf", cpf), "tx_nome_taxista"))), PROMOCAO);
        });
        r("/transportefacil/promocoesconfig", p -> {
            String cpf = digitos(q(p, "tx_cpf"));
            Map<String, String> t = um("taxista", "tx_cpf", cpf), x = um("promocao", "tx_cpf_taxista", cpf);
            if (t == null) return "0";
            if (x == null) t("promocao").add(x = m("tx_cpf_taxista", cpf, "tx_nome_taxista", t.get("tx_nome_taxista")));
            for (String k : "tx_banco tx_agencia tx_cc tx_cc_digito".split(" ")) x.put(k, q(p, k));
            return "1";
        });

        // Finance (FinanceiroActivity's four tabs)
        r("/servicos/listacorridasveiculo", p -> {
            List<Map<String, String>> l = new ArrayList<>();
            double total = 0;
            for (Map<String, String> c : finalizadas(p)) {
                l.add(m("cd_corrida", c.get("cd_codigo"), "dt_corrida", c.get("dt_corrida"), "tx_tipo_pagamento", pagamento(c), "vl_corrida", c.get("vl_corrida")));
                total += dbl(c.get("vl_corrida"));
            }
            if (!l.isEmpty()) l.add(m("cd_corrida", "0", "tx_tipo_pagamento", "TOTAL", "vl_corrida", "" + total));
            return lista(l, GERAL);
        });
        r("/servicos/listaresumocorridas", p -> {
            Map<String, double[]> g = new LinkedHashMap<>();
            double[] total = new double[4];
            for (Map<String, String> c : finalizadas(p)) {
                double vl = dbl(c.get("vl_corrida")), liq = dbl(c.get("vl_liquido"));
                for (double[] s : List.of(g.computeIfAbsent(pagamento(c), k -> new double[4]), total)) {
                    s[0]++;
                    s[1] += vl;
                    s[2] += vl - liq;
                    s[3] += liq;
                }
            }
            if (total[0] > 0) g.put("TOTAL", total);
            List<Map<String, String>> l = new ArrayList<>();
            g.forEach((k, s) -> l.add(m("tx_servico", k, "vl_qtde", "" + (int) s[0], "vl_total", "" + s[1], "vl_bx", "" + s[2], "vl_liquido", "" + s[3])));
            return lista(l, RESUMO);
        });
        r("/servicos/listafinancreditosunidade", p -> {
            List<Map<String, String>> l = new ArrayList<>(todos("credito", "cd_unidade", q(p, "cd_unidade")));
            double total = 0;
            for (Map<String, String> c : l) total += dbl(c.get("vl_credito"));
            l.add(m("tx_descricao", "TOTAL DOS LANÇAMENTOS", "vl_credito", "" + total));
            l.add(m("tx_descricao", "SALDO LIQUIDO", "vl_credito", "" + dbl(v(unidade(p), "vl_saldo"))));
            return lista(l, CREDITOS);
        });
        r("/servicos/listabxpay", p -> {
            List<Map<String, String>> l = new ArrayList<>();
            double[] total = new double[2];
            for (Map<String, String> c : finalizadas(p)) {
                if (um("pagamento", "cd_tipo_pagto", c.getOrDefault("cd_tipo_pagto_final", ""), "ck_bxpay", "1") == null) continue;
                double vl = dbl(c.get("vl_corrida")), liq = dbl(c.get("vl_liquido"));
                total[0] += vl;
                total[1] += liq;
                l.add(m("cd_corrida", c.get("cd_codigo"), "dt_solicitacao", c.get("dt_corrida"), "tx_descricao", pagamento(c), "vl_corrida", real(vl), "vl_bx", real(vl - liq), "vl_credito", real(liq), "ck_bloqueado", "1"));
            }
            if (!l.isEmpty()) l.add(m("ck_bloqueado", "0", "vl_corrida", real(total[0]), "vl_bx", real(total[0] - total[1]), "vl_credito", real(total[1])));
            return lista(l, BXPAY);
        });

        // WebView pages
        r("/muralmenuprincipal.html", p -> {
            StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>Mural</h3>");
            for (Map<String, String> x : t("mural")) h.append("<p>").append(esc(x.get("tx_texto"))).append("</p>");
            return h.append("</body></html>").toString();
        });
        r("/baixadataxi/creditoapp.do", p -> {
            Map<String, String> t = um("taxista", "tx_cpf", digitos(q(p, "tx_cpf"))), u = unidade(p);
            String h = "<html><head><meta charset=\"utf-8\"><title>Crédito APP</title></head><body><h3>Crédito APP</h3>";
            if (t == null || u == null) return h + "<p>Taxista não encontrado!</p></body></html>";
            if ("save".equals(q(p, "nextOperation"))) {
                t("pedidocredito").add(m("cd_unidade", u.get("cd_unidade"), "tx_cpf", t.get("tx_cpf"), "vl_credito", "" + dbl(q(p, "vl_credito")), "dt_pedido", agora()));
                return h + "<p>Pedido de crédito de R$ " + real(dbl(q(p, "vl_credito"))) + " recebido para a unidade " + u.get("cd_unidade") + ".</p></body></html>";
            }
            return h + "<form method=\"post\" action=\"creditoapp.do\"><input type=\"hidden\" name=\"nextOperation\" value=\"save\">"
                    + "<input type=\"hidden\" name=\"tx_cpf\" value=\"" + t.get("tx_cpf") + "\"><input type=\"hidden\" name=\"cd_unidade\" value=\"" + u.get("cd_unidade") + "\">"
                    + "<p>Taxista: " + esc(t.get("tx_nome_taxista")) + " - CPF " + t.get("tx_cpf") + "</p><p>" + esc(t.get("tx_empresa")) + " - Unidade " + u.get("cd_unidade")
                    + "</p><p>Saldo: R$ " + real(dbl(u.get("vl_saldo"))) + "</p><p>Valor do crédito: <input name=\"vl_credito\"></p>"
                    + "<p><input type=\"submit\" value=\"Solicitar crédito\"></p></form></body></html>";
        });

        // Distance Matrix: haversine distance, duration at VELOCIDADE_KMH
        r("/maps/api/distancematrix/xml", p -> {
            // Unlike Google's Distance Matrix service, which requires an API key, geocodes
            // addresses and place IDs and accepts several origins or destinations separated by
            // '|', this stub accepts exactly one "lat,lng" pair on each side. It answers
            // INVALID_REQUEST to anything else, checks only the latitude range and ignores every
            // other parameter.
            String[] o = q(p, "origins").split(","), d = q(p, "destinations").split(",");
            if (o.length != 2 || d.length != 2 || Math.abs(dbl(o[0])) > 90 || Math.abs(dbl(d[0])) > 90) return "<DistanceMatrixResponse><status>INVALID_REQUEST</status></DistanceMatrixResponse>";
            double la1 = Math.toRadians(dbl(o[0])), la2 = Math.toRadians(dbl(d[0])), dlo = Math.toRadians(dbl(d[1]) - dbl(o[1]));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            // The real service measures along roads for the travel mode and estimates time from
            // them. Here the straight-line distance is used at 30 km/h (8.33 m/s); for example,
            // -23.55,-46.63 to -23.56,-46.63 gives 1112 m and 133 s, shown as "2 mins" and "1.1
            // km".
            long metros = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))), segundos = Math.round(metros / (VELOCIDADE_KMH / 3.6));
            // The real service reports the addresses it resolved and per-element statuses such as
            // ZERO_RESULTS, and writes "1 min" in the singular. This stub echoes the raw
            // coordinates, always answers OK and writes "mins" even when the duration rounds to
            // one minute.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DistanceMatrixResponse><status>OK</status><origin_address>" + esc(q(p, "origins"))
                    + "</origin_address><destination_address>" + esc(q(p, "destinations")) + "</destination_address><row><element><status>OK</status><duration><value>"
                    + segundos + "</value><text>" + Math.max(1, Math.round(segundos / 60.0)) + " mins</text></duration><distance><value>" + metros + "</value><text>"
                    + String.format(Locale.ROOT, "%.1f km", metros / 1000.0) + "</text></distance></element></row></DistanceMatrixResponse>";
        });
    }
}
