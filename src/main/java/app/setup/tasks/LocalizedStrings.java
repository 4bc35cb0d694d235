/*
 * Translates English interface text into Spanish or Portuguese, chosen by the system's primary
 * locale, and then fills numbered {n} placeholders with caller arguments. The English text is the
 * lookup key for both translation maps, and any text without a translation, or any other language,
 * passes through in English. The maps and the placeholder pattern are static and are only read
 * after class initialisation. After translation, localize scans the chosen text once from left to
 * right, copying the literal runs and each placeholder's replacement into a builder.
 */
package app.setup.tasks;

import android.content.res.Resources;

import java.util.Map;
import java.util.regex.Matcher;

import util.MapUtils;
import model.Pair;
import text.GroupValues;
import text.PlaceholderRegex;
import text.RegexMatch;
import util.Checks;

/**
 * Holds only static members, so callers use it as LocalizedStrings.localize(...) and never create
 * an instance.
 */
public abstract class LocalizedStrings {
    /**
     * Group 1 captures the decimal digits between the braces and becomes the argument index. Only
     * a bare run of digits matches, so "{0}" and "{12}" match while "{ 0 }", "{a}" and "{-1}" stay
     * literal.
     */
    public static final PlaceholderRegex placeholderPattern = new PlaceholderRegex("\\{(\\d+)\\}");

    /**
     * Keys must equal the English text exactly, including the single ellipsis character "…" rather
     * than three dots. Each translation keeps the same {n} markers as its key, so substitution
     * after translation still finds every argument; the progress line keeps both {0} and {1}.
     */
    public static final Map spanishStrings = MapUtils.mapOf(new Pair("Mivaza Setup needs permission to install apps. Allow it, then press Install again.", "Mivaza Setup necesita permiso para instalar apps. Permítelo y vuelve a presionar Instalar."), new Pair("Install Mivaza", "Instalar Mivaza"), new Pair("Mivaza is installed", "Mivaza está instalado"), new Pair("Mivaza Setup downloads the latest Mivaza from GitHub and installs it the way an app store does, so Android lets you turn on Mivaza's Home button afterwards.", "Mivaza Setup descarga la última versión de Mivaza desde GitHub y la instala como lo hace una tienda de apps, para que Android te deje activar después el botón de inicio de Mivaza."), new Pair("You have Mivaza {0}. If Android won't let you turn on its Home button, open Mivaza and choose Mivaza as Home in its settings: it walks you through a quick reinstall that keeps your settings.", "Tienes Mivaza {0}. Si Android no te deja activar su botón de inicio, abre Mivaza y elige Mivaza como inicio en sus ajustes: te guía en una reinstalación rápida que conserva tus ajustes."), new Pair("Open Mivaza", "Abrir Mivaza"), new Pair("Update Mivaza", "Actualizar Mivaza"), new Pair("Reinstall Mivaza", "Reinstalar Mivaza"), new Pair("Your settings, sign-ins and recommendations are saved. Mivaza Setup removes Mivaza and installs it again, so Android lets you turn on the Home button. Android will ask you to confirm removing Mivaza.", "Tus ajustes, sesiones y recomendaciones están guardados. Mivaza Setup desinstala Mivaza y lo instala de nuevo, para que Android te deje activar el botón de inicio. Android te pedirá que confirmes la desinstalación de Mivaza."), new Pair("Cancel", "Cancelar"), new Pair("Removing Mivaza…", "Desinstalando Mivaza…"), new Pair("Mivaza couldn't be removed. Try again.", "No se pudo desinstalar Mivaza. Inténtalo de nuevo."), new Pair("Mivaza removed. Installing it again…", "Mivaza desinstalado. Instalándolo de nuevo…"), new Pair("Mivaza wasn't removed. Try again.", "Mivaza no se desinstaló. Inténtalo de nuevo."), new Pair("Try again", "Reintentar"), new Pair("Open Mivaza: your settings come back as it starts. Then turn on its Home button from Mivaza's settings.", "Abre Mivaza: tus ajustes vuelven al iniciar. Luego activa su botón de inicio desde los ajustes de Mivaza."), new Pair("Open Mivaza to set it up. You can uninstall Mivaza Setup afterwards, or keep it: it does nothing in the background.", "Abre Mivaza para configurarlo. Después puedes desinstalar Mivaza Setup o conservarlo: no hace nada en segundo plano."), new Pair("Mivaza isn't installed yet.", "Mivaza aún no está instalado."), new Pair("Allow Mivaza Setup to install apps, then come back.", "Permite que Mivaza Setup instale apps y luego vuelve."), new Pair("Getting the latest version…", "Buscando la última versión…"), new Pair("Downloading Mivaza {0}…", "Descargando Mivaza {0}…"), new Pair("Downloading Mivaza {0}… {1}%", "Descargando Mivaza {0}… {1}%"), new Pair("The download didn't match its checksum. Try again.", "La descarga no coincide con su suma de verificación. Inténtalo de nuevo."), new Pair("Installing…", "Instalando…"), new Pair("Something went wrong. Check the internet connection and try again.", "Algo salió mal. Revisa la conexión a internet y vuelve a intentarlo."), new Pair("The latest Mivaza release has no APK yet. Try again later.", "La última versión de Mivaza aún no tiene APK. Inténtalo más tarde."), new Pair("GitHub didn't answer ({0}). Try again in a moment.", "GitHub no respondió ({0}). Inténtalo de nuevo en un momento."), new Pair("The download failed ({0}). Try again.", "La descarga falló ({0}). Inténtalo de nuevo."), new Pair("Mivaza wasn't installed. Try again.", "Mivaza no se instaló. Inténtalo de nuevo."), new Pair("Android didn't show its confirmation. Try again.", "Android no mostró su confirmación. Inténtalo de nuevo."), new Pair("Mivaza wasn't removed, so nothing changed.", "Mivaza no se desinstaló, así que nada cambió."), new Pair("The install was cancelled.", "Se canceló la instalación."), new Pair("Mivaza wasn't removed: {0}.", "Mivaza no se desinstaló: {0}."), new Pair("Mivaza wasn't removed (error {0}).", "Mivaza no se desinstaló (error {0})."), new Pair("Mivaza wasn't installed: {0}.", "Mivaza no se instaló: {0}."), new Pair("Mivaza wasn't installed (error {0}).", "Mivaza no se instaló (error {0})."));

    /**
     * Uses the same English keys as the Spanish map, so one English string resolves in either
     * table.
     */
    public static final Map portugueseStrings = MapUtils.mapOf(new Pair("Mivaza Setup needs permission to install apps. Allow it, then press Install again.", "O Mivaza Setup precisa de permissão para instalar apps. Permita e pressione Instalar de novo."), new Pair("Install Mivaza", "Instalar o Mivaza"), new Pair("Mivaza is installed", "O Mivaza está instalado"), new Pair("Mivaza Setup downloads the latest Mivaza from GitHub and installs it the way an app store does, so Android lets you turn on Mivaza's Home button afterwards.", "O Mivaza Setup baixa a versão mais recente do Mivaza do GitHub e a instala como uma loja de apps faz, para que o Android deixe você ativar depois o botão Início do Mivaza."), new Pair("You have Mivaza {0}. If Android won't let you turn on its Home button, open Mivaza and choose Mivaza as Home in its settings: it walks you through a quick reinstall that keeps your settings.", "Você tem o Mivaza {0}. Se o Android não deixar você ativar o botão Início dele, abra o Mivaza e escolha Mivaza como tela inicial nas configurações: ele guia você por uma reinstalação rápida que mantém suas configurações."), new Pair("Open Mivaza", "Abrir o Mivaza"), new Pair("Update Mivaza", "Atualizar o Mivaza"), new Pair("Reinstall Mivaza", "Reinstalar o Mivaza"), new Pair("Your settings, sign-ins and recommendations are saved. Mivaza Setup removes Mivaza and installs it again, so Android lets you turn on the Home button. Android will ask you to confirm removing Mivaza.", "Suas configurações, logins e recomendações estão salvos. O Mivaza Setup desinstala o Mivaza e o instala de novo, para que o Android deixe você ativar o botão Início. O Android vai pedir que você confirme a desinstalação do Mivaza."), new Pair("Cancel", "Cancelar"), new Pair("Removing Mivaza…", "Desinstalando o Mivaza…"), new Pair("Mivaza couldn't be removed. Try again.", "Não foi possível desinstalar o Mivaza. Tente de novo."), new Pair("Mivaza removed. Installing it again…", "Mivaza desinstalado. Instalando de novo…"), new Pair("Mivaza wasn't removed. Try again.", "O Mivaza não foi desinstalado. Tente de novo."), new Pair("Try again", "Tentar de novo"), new Pair("Open Mivaza: your settings come back as it starts. Then turn on its Home button from Mivaza's settings.", "Abra o Mivaza: suas configurações voltam quando ele inicia. Depois ative o botão Início nas configurações do Mivaza."), new Pair("Open Mivaza to set it up. You can uninstall Mivaza Setup afterwards, or keep it: it does nothing in the background.", "Abra o Mivaza para configurá-lo. Depois você pode desinstalar o Mivaza Setup ou mantê-lo: ele não faz nada em segundo plano."), new Pair("Mivaza isn't installed yet.", "O Mivaza ainda não está instalado."), new Pair("Allow Mivaza Setup to install apps, then come back.", "Permita que o Mivaza Setup instale apps e depois volte."), new Pair("Getting the latest version…", "Buscando a versão mais recente…"), new Pair("Downloading Mivaza {0}…", "Baixando o Mivaza {0}…"), new Pair("Downloading Mivaza {0}… {1}%", "Baixando o Mivaza {0}… {1}%"), new Pair("The download didn't match its checksum. Try again.", "O download não confere com a soma de verificação. Tente de novo."), new Pair("Installing…", "Instalando…"), new Pair("Something went wrong. Check the internet connection and try again.", "Algo deu errado. Verifique a conexão com a internet e tente de novo."), new Pair("The latest Mivaza release has no APK yet. Try again later.", "A versão mais recente do Mivaza ainda não tem APK. Tente mais tarde."), new Pair("GitHub didn't answer ({0}). Try again in a moment.", "O GitHub não respondeu ({0}). Tente de novo em instantes."), new Pair("The download failed ({0}). Try again.", "O download falhou ({0}). Tente de novo."), new Pair("Mivaza wasn't installed. Try again.", "O Mivaza não foi instalado. Tente de novo."), new Pair("Android didn't show its confirmation. Try again.", "O Android não mostrou a confirmação. Tente de novo."), new Pair("Mivaza wasn't removed, so nothing changed.", "O Mivaza não foi desinstalado, então nada mudou."), new Pair("The install was cancelled.", "A instalação foi cancelada."), new Pair("Mivaza wasn't removed: {0}.", "O Mivaza não foi desinstalado: {0}."), new Pair("Mivaza wasn't removed (error {0}).", "O Mivaza não foi desinstalado (erro {0})."), new Pair("Mivaza wasn't installed: {0}.", "O Mivaza não foi instalado: {0}."), new Pair("Mivaza wasn't installed (error {0}).", "O Mivaza não foi instalado (erro {0})."));

    /**
     * Returns the translated, or else the original, text with placeholders replaced by the
     * matching entries of args. Arguments are rendered with String.valueOf, so a null argument
     * becomes "null".
     */
    public static final String localize(String text, Object... args) {
        // Only the language part of the first system locale is compared, so "es-MX" and "es-ES"
        // both give "es" and share the Spanish table. Region variants of Portuguese likewise share
        // one table.
        String language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        String str = null;
        if (Checks.areEqual(language, "es")) {
            str = (String) spanishStrings.get(text);
        } else if (Checks.areEqual(language, "pt")) {
            str = (String) portugueseStrings.get(text);
        }
        // A missing key leaves str null, so an English string absent from a table, or any language
        // other than es or pt, falls back to the text as given.
        if (str != null) {
            text = str;
        }
        // With no arguments, placeholders are left literally in the result, and the regex work is
        // skipped.
        if (args.length == 0) {
            return text;
        }
        // Replaces each {n} with args[n]; a placeholder without a matching argument stays as it is.
        Matcher matcher = placeholderPattern.pattern.matcher(text);
        // The scan starts at index 0 of the possibly translated text, so the placeholder positions
        // come from that language's wording, not from the English key.
        RegexMatch match = !matcher.find(0) ? null : new RegexMatch(matcher, text);
        if (match != null) {
            // The builder is sized to the source length as a starting capacity; replacements
            // longer than their placeholder just make it grow.
            int length = text.length();
            StringBuilder sb = new StringBuilder(length);
            // lastIndex marks the end of the text already copied, so each pass appends the literal
            // gap between the previous match and this one.
            int lastIndex = 0;
            do {
                Matcher current = match.matcher;
                sb.append(text, lastIndex, current.start());
                // The group values are built lazily and cached on the match object, so they are
                // created once per match.
                if (match.groupValues == null) {
                    match.groupValues = new GroupValues(match);
                }
                GroupValues groups = match.groupValues;
                // Group 1 holds only digits, so parsing gives a non-negative index. For example,
                // in "{1} of {0}" the first match yields 1 and the second yields 0, so arguments
                // can be reordered per language.
                int index = Integer.parseInt(groups.get(1));
                String replacement;
                // An index with no argument keeps the whole placeholder. For "x {0} y {2}" with
                // args ("a", "b"), the output is "x a y {2}".
                if (index < args.length) {
                    replacement = String.valueOf(args[index]);
                } else {
                    replacement = current.group();
                }
                sb.append(replacement);
                // Moving lastIndex past the placeholder keeps its original characters from being
                // copied again with the next literal gap.
                lastIndex = current.end();
                // Steps one extra character only after an empty match so the search cannot repeat
                // at the same position; this pattern always consumes at least the two braces, so
                // in practice the next search begins at current.end().
                int nextIndex = current.end() + (current.end() == current.start() ? 1 : 0);
                CharSequence input = match.input;
                // A start index past the end of the input would make find throw, so the loop ends
                // there instead.
                if (nextIndex <= input.length()) {
                    // A fresh matcher over the same input and pattern resumes the search at
                    // nextIndex, and each found match is wrapped as the next RegexMatch.
                    Matcher nextMatcher = current.pattern().matcher(input);
                    match = !nextMatcher.find(nextIndex) ? null : new RegexMatch(nextMatcher, input);
                } else {
                    match = null;
                }
            } while (lastIndex < length && match != null);
            // Copies any literal tail after the last placeholder; for "{0}%" with args (5) this
            // appends "%" to give "5%".
            if (lastIndex < length) {
                sb.append(text, lastIndex, length);
            }
            return sb.toString();
        }
        // Reached when the text contains no placeholder, so the text comes back unchanged even
        // though arguments were passed.
        return text.toString();
    }
}
