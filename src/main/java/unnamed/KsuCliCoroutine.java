/*
 * Runs one of thirty background tasks chosen by caseIndex. Most tasks read device or root state:
 * kernel module blocklist data, boot and partition info, extension and zygisk module lists, a
 * superuser count and a release update check. The rest show a toast or load settings. create makes
 * a new instance with the same caseIndex bound to the completion continuation, and invoke calls
 * create and then invokeSuspend with Unit, which dispatches on caseIndex. Every branch first
 * passes the resumed value to ResultChecker.throwOnFailure (case 10 does this inside
 * readModuleState), so a failed resume ends before any shell, network or UI work starts.
 */
package unnamed;

import android.os.Build;
import android.system.Os;
import android.util.Log;
import android.view.Choreographer;
import android.widget.Toast;

import com.sukisu.nova.Natives;
import com.xouosu.pro.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a two-argument function so coroutine builders can call invoke(receiver, continuation).
 * The byte caseIndex replaces one class per task; each public method switches on it, so adding a
 * task means adding a case in create, invoke and invokeSuspend.
 */
public final class KsuCliCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chosen at construction and never changed; create copies it into each new instance, so a task
     * keeps its identity across the create/invoke cycle.
     */
    public final byte caseIndex;

    /**
     * create always passes arity 2, matching the Function2 shape of invoke; completion is the
     * continuation that receives the result.
     */
    public KsuCliCoroutine(int arity, Continuation completion, byte caseIndex) {
        super(arity, completion);
        this.caseIndex = caseIndex;
    }

    // Reads blacklist, config, cmdline and module dependency data in one shell call and builds a report.
    private final Object readModuleState(Object result) {
        // A failed resume value is rethrown here, before the root shell is opened.
        ResultChecker.throwOnFailure(result);
        // The same shell accessor is used by most tasks below; this method does not close it.
        RootShell shell = KsuCommands.shell(false);
        shell.getClass();
        ShellCommand command = new ShellCommand(shell);
        // The script brackets each source with marker lines: "__KSU_SECTION__ name" opens a
        // section and "__KSU_FLAG__ key=value" records whether a read worked. The bare echo after
        // each cat puts the next marker on its own line even when the file has no trailing
        // newline. Only the first directory in the loop order that holds modules.dep is used, and
        // the load and blocklist sections are printed only after that file was read.
        command.add("echo '__KSU_SECTION__ active'\nif cat /sys/module/kernel/parameters/module_blacklist 2>/dev/null; then\n  echo\n  echo '__KSU_FLAG__ active=1'\nelse\n  echo '__KSU_FLAG__ active=0'\nfi\necho '__KSU_SECTION__ config'\nif cat /ksu_config 2>/dev/null; then\n  echo\n  echo '__KSU_FLAG__ config=1'\nelse\n  echo '__KSU_FLAG__ config=0'\nfi\necho '__KSU_SECTION__ cmdline'\ncat /proc/cmdline 2>/dev/null\necho\necho '__KSU_SECTION__ proc'\ncat /proc/modules 2>/dev/null\necho\ndep_dir=''\nfor d in /lib/modules /lib/modules/* /vendor/lib/modules /vendor_dlkm/lib/modules /system/lib/modules /system_dlkm/lib/modules /odm/lib/modules; do\n  if [ -f \"$d/modules.dep\" ]; then\n    dep_dir=\"$d\"\n    break\n  fi\ndone\necho '__KSU_SECTION__ dep'\nif [ -n \"$dep_dir\" ] && cat \"$dep_dir/modules.dep\" 2>/dev/null; then\n  echo\n  echo '__KSU_FLAG__ dep=1'\n  echo \"__KSU_FLAG__ dir=$dep_dir\"\n  echo '__KSU_SECTION__ load'\n  cat \"$dep_dir/modules.load\" 2>/dev/null\n  echo\n  echo '__KSU_SECTION__ blocklist'\n  cat \"$dep_dir/modules.blocklist\" 2>/dev/null\n  echo\nelse\n  echo '__KSU_FLAG__ dep=0'\nfi");
        command.sections = new ArrayList<>();
        command.input = null;
        ShellResult shellResult = command.exec();
        // If the shell command fails, no report is built: stderr lines are joined with newlines
        // and logged, with a fixed message when that text is blank, and the method returns null.
        if (!shellResult.isSuccess()) {
            List errorLines = shellResult.err();
            errorLines.getClass();
            String message = ListSortKt.joinToString(errorLines, "\n", null, null, null, 62);
            AppLog.e(StringSplitKt.isBlank(message) ? "cannot read kernel module state" : message);
            return null;
        }
        // Only stdout is parsed from here on; stderr plays no part in the report.
        Iterable lines = shellResult.out();
        lines.getClass();
        // Maps each section name to a StringBuilder holding its lines. The flags are kept in
        // separate booleans, so a flag line never enters any section text.
        HashMap sections = new HashMap<>();
        boolean activeAvailable = false;
        boolean configAvailable = false;
        boolean depAvailable = false;
        // Stays empty until the first section marker, so any output before that marker is dropped
        // by the length check further down.
        String current = "";
        for (String line : (Iterable<String>) lines) {
            // Strips a trailing carriage return so CRLF output parses like LF output.
            String cleaned = StringSplitKt.trimEnd(line, '\r');
            if (StringPrefixKt.startsWith(cleaned, "__KSU_SECTION__", false)) {
                // For example "__KSU_SECTION__ proc" sets current to "proc"; later lines go to
                // that section until the next marker.
                current = StringSplitKt.trim(StringSplitKt.removePrefix(cleaned, "__KSU_SECTION__")).toString();
                continue;
            }
            if (StringPrefixKt.startsWith(cleaned, "__KSU_FLAG__", false)) {
                String flag = StringSplitKt.trim(StringSplitKt.removePrefix(cleaned, "__KSU_FLAG__")).toString();
                // For example "__KSU_FLAG__ dep=1" gives key "dep" and value "1". A flag with no
                // '=' keeps its whole text as the key and an empty value, which counts as not
                // available.
                String key = StringSplitKt.substringBefore(flag, '=', flag);
                String value = StringSplitKt.substringAfter(flag, '=', "");
                switch (key) {
                    case "active":
                        // Only the exact value "1" marks a source as read; any other value leaves
                        // it false.
                        activeAvailable = value.equals("1");
                        continue;
                    case "config":
                        configAvailable = value.equals("1");
                        continue;
                    case "dep":
                        depAvailable = value.equals("1");
                        continue;
                    case "dir":
                        StringSplitKt.isBlank(value);
                        continue;
                    default:
                        continue;
                }
            }
            // Every kept line is appended with '\n', so section text always ends in a newline, and
            // the padding echo in the script adds blank lines that the parsers below must handle.
            if (current.length() > 0) {
                Object data = sections.get(current);
                if (data == null) {
                    data = new StringBuilder();
                    sections.put(current, data);
                }
                ((StringBuilder) data).append(cleaned).append('\n');
            }
        }
        // A section that never appeared gives null here; each parser later swaps null for an empty
        // string or an empty list.
        StringBuilder activeBuilder = (StringBuilder) sections.get("active");
        String activeText = activeBuilder != null ? activeBuilder.toString() : null;
        StringBuilder configBuilder = (StringBuilder) sections.get("config");
        CharSequence configText = configBuilder != null ? configBuilder.toString() : null;
        StringBuilder cmdlineBuilder = (StringBuilder) sections.get("cmdline");
        CharSequence cmdlineText = cmdlineBuilder != null ? cmdlineBuilder.toString() : null;
        StringBuilder procBuilder = (StringBuilder) sections.get("proc");
        String procText = procBuilder != null ? procBuilder.toString() : null;
        StringBuilder depBuilder;
        String depText;
        // The dep, load and blocklist texts are used only when the dep flag was "1"; otherwise
        // they stay null even if lines for those sections were collected.
        if (depAvailable && (depBuilder = (StringBuilder) sections.get("dep")) != null) {
            depText = depBuilder.toString();
        } else {
            depText = null;
        }
        StringBuilder loadBuilder;
        String loadText;
        if (depAvailable && (loadBuilder = (StringBuilder) sections.get("load")) != null) {
            loadText = loadBuilder.toString();
        } else {
            loadText = null;
        }
        StringBuilder blocklistBuilder;
        String blocklistText;
        if (depAvailable && (blocklistBuilder = (StringBuilder) sections.get("blocklist")) != null) {
            blocklistText = blocklistBuilder.toString();
        } else {
            blocklistText = null;
        }
        // Copied to a set because it is used for membership tests, both for the suggestion filter
        // and for the isKnown field of each entry.
        Set knownModules = ListSortKt.toSet(KsuCommands.trackedModules);

        // Modules currently loaded, from /proc/modules.
        LinkedHashMap loadedModules = new LinkedHashMap<>();
        // Null proc text becomes an empty string, so the loop still runs and yields no modules.
        IteratorAdapter procLines = new IteratorAdapter(procText == null ? "" : procText);
        List listOrEmpty;
        // listOrEmpty is reset to the empty list before every exit check, so once the loop ends it
        // always holds that empty list; the code below uses it as the shared empty result.
        while (true) {
            boolean hasNext = procLines.hasNext();
            listOrEmpty = EmptyList.h;
            if (!hasNext) {
                break;
            }
            CharSequence procLine = StringSplitKt.trim((String) procLines.next()).toString();
            Pattern procPattern = Pattern.compile("\\s+");
            procPattern.getClass();
            procLine.getClass();
            StringSplitKt.requireLimit(0);
            Matcher procMatcher = procPattern.matcher(procLine);
            List cols;
            // Splits on runs of whitespace. With no match the whole line is one column; otherwise
            // each gap closes one column. The trim above means no empty column appears at either
            // end.
            if (!procMatcher.find()) {
                cols = ModifierHelper.listOf(procLine.toString());
            } else {
                ArrayList parts = new ArrayList<>(10);
                int start = 0;
                do {
                    parts.add(procLine.subSequence(start, procMatcher.start()).toString());
                    start = procMatcher.end();
                } while (procMatcher.find());
                parts.add(procLine.subSequence(start, procLine.length()).toString());
                cols = parts;
            }
            // A /proc/modules line has name, size, reference count and a dependency list as its
            // first four columns; for example "foo 16384 1 bar, Live 0x0" yields name foo and
            // dependency text "bar,". Shorter lines, such as the blank padding lines, are skipped.
            if (cols.size() >= 4) {
                // Modules whose name canonicalName maps to null are skipped entirely.
                String name = ModuleNames.canonicalName((String) cols.get(0));
                if (name == null) {
                    continue;
                }
                // "-" in the fourth column means no dependencies, so the module keeps the empty
                // list. Otherwise the comma list is split and only names that canonicalName
                // accepts are kept, so "bar," gives ["bar"] only if canonicalName rejects the
                // trailing empty piece.
                if (!Equality.equals(cols.get(3), "-")) {
                    Iterable rawDeps = StringSplitKt.split((CharSequence) cols.get(3), new char[]{','}, 6);
                    ArrayList deps = new ArrayList<>();
                    listOrEmpty = deps;
                    for (String rawDep : (Iterable<String>) rawDeps) {
                        String dep = ModuleNames.canonicalName(rawDep);
                        if (dep != null) {
                            deps.add(dep);
                        }
                    }
                }
                // A later line with the same canonical name replaces the earlier entry, while
                // LinkedHashMap keeps the position of the first one.
                loadedModules.put(name, new ModuleInfo(name, listOrEmpty));
            }
        }

        // Module definitions and direct dependencies, from modules.dep.
        LinkedHashMap definitions = new LinkedHashMap<>();
        // Each modules.dep line has the form "path: dep dep ...", for example "kernel/a.ko:
        // kernel/b.ko kernel/c.ko".
        IteratorAdapter depLines = new IteratorAdapter(depText == null ? "" : depText);
        while (depLines.hasNext()) {
            String depLine = (String) depLines.next();
            int separator = StringSplitKt.indexOf(depLine, ':', 0, 6);
            // Lines with no colon (index -1) or a colon in the first position are skipped.
            if (separator > 0) {
                String path = StringSplitKt.trim(depLine.substring(0, separator)).toString();
                String name = ModuleNames.canonicalName(path);
                if (name != null) {
                    separator++;
                    // separator was advanced past the colon, so only the text after it is split
                    // into dependency paths.
                    CharSequence depList = StringSplitKt.trim(depLine.substring(separator)).toString();
                    Pattern depPattern = Pattern.compile("\\s+");
                    depPattern.getClass();
                    depList.getClass();
                    StringSplitKt.requireLimit(0);
                    Matcher depMatcher = depPattern.matcher(depList);
                    Iterable tokens;
                    if (!depMatcher.find()) {
                        tokens = ModifierHelper.listOf(depList.toString());
                    } else {
                        ArrayList parts = new ArrayList<>(10);
                        int start = 0;
                        do {
                            parts.add(depList.subSequence(start, depMatcher.start()).toString());
                            start = depMatcher.end();
                        } while (depMatcher.find());
                        parts.add(depList.subSequence(start, depList.length()).toString());
                        tokens = parts;
                    }
                    ArrayList deps = new ArrayList<>();
                    for (String token : (Iterable<String>) tokens) {
                        String dep = ModuleNames.canonicalName(token);
                        if (dep != null) {
                            deps.add(dep);
                        }
                    }
                    // Converted to a set, so a dependency listed twice counts once. A definition
                    // whose name repeats replaces the earlier one, keeping the path from the later
                    // line.
                    Set directDeps = ListSortKt.toSet(deps);
                    definitions.put(name, new ModuleDef(name, path, directDeps));
                }
            }
        }
        // The modules.load text runs through a chain of lazy stages whose per-element operations
        // are chosen by byte codes. Each survivor is mapped through canonicalName, nulls are
        // dropped and the rest collected into a set. This set is used only to mark dependents that
        // are listed for loading.
        FlowSource loadSource = new FlowSource(loadText == null ? "" : loadText, (byte) 4);
        Op loadTrim = new Op((byte) 27);
        MapFlow loadMapped = new MapFlow(loadSource, loadTrim, (byte) 3);
        Op loadFilter = new Op((byte) 28);
        FilterFlow loadFiltered = new FilterFlow(loadMapped, true, loadFilter);
        ModuleNames moduleNames = ModuleNames.INSTANCE;
        Set loadList = Flows.toSet(Flows.mapNotNull(loadFiltered,
                new MethodRef(1, moduleNames, ModuleNames.class, "canonicalName", "canonicalName(Ljava/lang/String;)Ljava/lang/String;", 0,
                (byte) 15)));
        // Builds the device blocklist set from modules.blocklist through the same kind of stage
        // chain, with the final mapping done by an Op rather than canonicalName.
        FlowSource blocklistSource = new FlowSource(blocklistText == null ? "" : blocklistText, (byte) 4);
        Codec blocklistTrim = new Codec((byte) 2);
        MapFlow blocklistMapped = new MapFlow(blocklistSource, blocklistTrim, (byte) 3);
        Codec blocklistFilter = new Codec((byte) 3);
        Set deviceBlocklist = Flows.toSet(Flows.mapNotNull(new FilterFlow(blocklistMapped, true, blocklistFilter), new Op((byte) 18)));

        // Reverse dependency index: module -> modules that depend on it directly.
        LinkedHashMap reverseIndex = new LinkedHashMap<>();
        for (ModuleDef def : (Collection<ModuleDef>) definitions.values()) {
            for (String dep : (Set<String>) def.deps) {
                Object data = reverseIndex.get(dep);
                if (data == null) {
                    data = new LinkedHashSet<>();
                    reverseIndex.put(dep, data);
                }
                ((Set) data).add(def.name);
            }
        }

        // Transitive dependents of every module, collected breadth-first.
        HashMap dependentsOf = new HashMap<>();
        // Covers every module that either has a definition or is depended on, so a module missing
        // from modules.dep still gets its dependents computed.
        AbstractCollection allModuleNames = new LinkedHashSet<>();
        allModuleNames.addAll((Collection) definitions.keySet());
        allModuleNames.addAll((Collection) reverseIndex.keySet());
        Iterator nameIterator = allModuleNames.iterator();
        nameIterator.getClass();
        while (nameIterator.hasNext()) {
            Object next = nameIterator.next();
            // getClass throws NullPointerException on a null element, so a null name fails here
            // rather than deeper in the loop.
            next.getClass();
            String moduleName = (String) next;
            LinkedHashSet dependents = new LinkedHashSet<>();
            // Breadth-first walk over the reverse index. For example, with b→{a} and a→{d}, the
            // dependents of b come out as [a, d].
            ArrayDeque queue = new ArrayDeque();
            Set direct = (Set) reverseIndex.get(moduleName);
            EmptySet emptySet = EmptySet.h;
            if (direct == null) {
                direct = emptySet;
            }
            queue.addAll((Collection) direct);
            while (!queue.isEmpty()) {
                String currentName = (String) queue.removeFirst();
                // The module itself is skipped, and add returns false for a name already seen, so
                // cycles in the dependency data end the walk instead of looping forever.
                if (!Equality.equals(currentName, moduleName) && dependents.add(currentName)) {
                    Set further = (Set) reverseIndex.get(currentName);
                    if (further == null) {
                        further = emptySet;
                    }
                    queue.addAll((Collection) further);
                }
            }
            // Only modules with at least one dependent get an entry; lookups later fall back to
            // the empty list.
            if (!dependents.isEmpty()) {
                dependentsOf.put(moduleName, ListSortKt.toList(dependents));
            }
        }
        List activeBlocked;
        // The sysfs blacklist is a comma list such as "foo,bar". Names that canonicalName accepts
        // are kept, and distinct removes repeats while keeping first order. If the file could not
        // be read, the list is empty.
        if (activeAvailable) {
            Iterable activeTokens = StringSplitKt.split(activeText == null ? "" : activeText, new char[]{','}, 6);
            ArrayList activeNames = new ArrayList<>();
            for (String token : (Iterable<String>) activeTokens) {
                String name = ModuleNames.canonicalName(token);
                if (name != null) {
                    activeNames.add(name);
                }
            }
            activeBlocked = ListSortKt.distinct(activeNames);
        } else {
            activeBlocked = listOrEmpty;
        }
        CharSequence cmdlineInput;
        if (cmdlineText == null) {
            cmdlineInput = "";
        } else {
            cmdlineInput = cmdlineText;
        }
        // The kernel command line is split on whitespace, the same way as /proc/modules lines.
        Pattern cmdPattern = Pattern.compile("\\s+");
        cmdPattern.getClass();
        StringSplitKt.requireLimit(0);
        Matcher cmdMatcher = cmdPattern.matcher(cmdlineInput);
        Iterable cmdTokens;
        if (!cmdMatcher.find()) {
            cmdTokens = ModifierHelper.listOf(cmdlineInput.toString());
        } else {
            ArrayList parts = new ArrayList<>(10);
            int start = 0;
            do {
                parts.add(cmdlineInput.subSequence(start, cmdMatcher.start()).toString());
                start = cmdMatcher.end();
            } while (cmdMatcher.find());
            parts.add(cmdlineInput.subSequence(start, cmdlineInput.length()).toString());
            cmdTokens = parts;
        }
        ArrayList blockArgs = new ArrayList<>();
        for (Object token : cmdTokens) {
            // Every module_blacklist= argument counts. For example "quiet module_blacklist=foo,bar
            // module_blacklist=baz" yields foo, bar and baz.
            if (StringPrefixKt.startsWith((String) token, "module_blacklist=", false)) {
                blockArgs.add(token);
            }
        }
        ArrayList cmdlineEntries = new ArrayList<>();
        int blockArgCount = blockArgs.size();
        int argIndex = 0;
        while (argIndex < blockArgCount) {
            Object arg = blockArgs.get(argIndex);
            argIndex++;
            String argText = (String) arg;
            // The text after the first '=' is split on commas; the token always holds '=' because
            // of the prefix test above.
            CollectionHelpers.addAll(cmdlineEntries, StringSplitKt.split(StringSplitKt.substringAfter(argText, '=', argText), new char[]{','}, 6));
        }
        ArrayList cmdlineNames = new ArrayList<>();
        int entryCount = cmdlineEntries.size();
        int entryIndex = 0;
        while (entryIndex < entryCount) {
            Object entry = cmdlineEntries.get(entryIndex);
            entryIndex++;
            String name = ModuleNames.canonicalName((String) entry);
            if (name != null) {
                cmdlineNames.add(name);
            }
        }
        List cmdlineBlocked = ListSortKt.distinct(cmdlineNames);
        List runtimeBlocked;
        // The sysfs list wins whenever it has any entry; the command-line list is used only when
        // sysfs gave nothing.
        if (activeBlocked.isEmpty()) {
            runtimeBlocked = cmdlineBlocked;
        } else {
            runtimeBlocked = activeBlocked;
        }
        // Records which source supplied the runtime list, in the same order of preference; None
        // when both are empty.
        ModuleSource source = !activeBlocked.isEmpty() ? ModuleSource.Sysfs : !cmdlineBlocked.isEmpty() ? ModuleSource.Cmdline : ModuleSource.None;
        List configured;
        // The config file is tokenised on whitespace and run through filter and map stages chosen
        // by byte codes. Names are then kept only where isSafeConfigName accepts them, and a final
        // transform is applied before collecting.
        if (configAvailable) {
            if (configText == null) {
                configText = "";
            }
            Pattern configPattern = Pattern.compile("\\s+");
            configPattern.getClass();
            StringSplitKt.requireLimit(0);
            Matcher configMatcher = configPattern.matcher(configText);
            List configTokens;
            if (!configMatcher.find()) {
                configTokens = ModifierHelper.listOf(configText.toString());
            } else {
                ArrayList parts = new ArrayList<>(10);
                int start = 0;
                do {
                    parts.add(configText.subSequence(start, configMatcher.start()).toString());
                    start = configMatcher.end();
                } while (configMatcher.find());
                parts.add(configText.subSequence(start, configText.length()).toString());
                configTokens = parts;
            }
            FlowSource configSource = new FlowSource(configTokens, (byte) 0);
            Op configFilter = new Op((byte) 29);
            FilterFlow configFiltered = new FilterFlow(configSource, true, configFilter);
            Codec configValue = new Codec((byte) 0);
            MapFlow configMapped = new MapFlow(configFiltered, configValue);
            Codec configSplit = new Codec((byte) 1);
            MapFlow configNames = new MapFlow(configMapped, configSplit, (byte) 3);
            MethodRef safeName = new MethodRef(1, moduleNames, ModuleNames.class, "isSafeConfigName", "isSafeConfigName(Ljava/lang/String;)Z", 0, (byte) 14);
            FilterFlow safeNames = new FilterFlow(configNames, true, safeName);
            Transform identity = new Transform((byte) 17);
            FlowIterator flowIterator = new FlowIterator(safeNames);
            Iterator distinctIterator = new TransformIterator(flowIterator, identity);
            // Collects the transformed names: no element gives the shared empty list, one gives a
            // single-element list, and more give an ArrayList in iteration order.
            if (!distinctIterator.hasNext()) {
                configured = listOrEmpty;
            } else {
                Object first = distinctIterator.next();
                if (!distinctIterator.hasNext()) {
                    configured = ModifierHelper.listOf(first);
                } else {
                    ArrayList collected = new ArrayList<>();
                    collected.add(first);
                    while (distinctIterator.hasNext()) {
                        collected.add(distinctIterator.next());
                    }
                    configured = collected;
                }
            }
        } else {
            configured = listOrEmpty;
        }
        if (cmdlineText == null) {
            cmdlineText = "";
        }
        // The command line is scanned a second time with its own filter and map stages. The names
        // found serve as a fallback for the configured list.
        Pattern recoveryPattern = Pattern.compile("\\s+");
        recoveryPattern.getClass();
        StringSplitKt.requireLimit(0);
        Matcher recoveryMatcher = recoveryPattern.matcher(cmdlineText);
        List recoveryTokens;
        if (!recoveryMatcher.find()) {
            recoveryTokens = ModifierHelper.listOf(cmdlineText.toString());
        } else {
            ArrayList parts = new ArrayList<>(10);
            int start = 0;
            do {
                parts.add(cmdlineText.subSequence(start, recoveryMatcher.start()).toString());
                start = recoveryMatcher.end();
            } while (recoveryMatcher.find());
            parts.add(cmdlineText.subSequence(start, cmdlineText.length()).toString());
            recoveryTokens = parts;
        }
        FlowSource recoverySource = new FlowSource(recoveryTokens, (byte) 0);
        Op recoveryFilter = new Op((byte) 17);
        FilterFlow recoveryFiltered = new FilterFlow(recoverySource, true, recoveryFilter);
        Op recoveryValue = new Op((byte) 25);
        MapFlow recoveryMapped = new MapFlow(recoveryFiltered, recoveryValue);
        Op recoverySplit = new Op((byte) 26);
        MapFlow recoveryNames = new MapFlow(recoveryMapped, recoverySplit, (byte) 3);
        MethodRef recoverySafeName = new MethodRef(1, moduleNames, ModuleNames.class, "isSafeConfigName", "isSafeConfigName(Ljava/lang/String;)Z", 0, (byte) 13);
        FilterFlow recoverySafeNames = new FilterFlow(recoveryNames, true, recoverySafeName);
        Transform recoveryIdentity = new Transform((byte) 17);
        FlowIterator recoveryFlowIterator = new FlowIterator(recoverySafeNames);
        Iterator recoveryIterator = new TransformIterator(recoveryFlowIterator, recoveryIdentity);
        List recovered;
        // Collected the same way as the configured names: empty, single-element or ArrayList.
        if (!recoveryIterator.hasNext()) {
            recovered = listOrEmpty;
        } else {
            Object first = recoveryIterator.next();
            if (!recoveryIterator.hasNext()) {
                recovered = ModifierHelper.listOf(first);
            } else {
                ArrayList collected = new ArrayList<>();
                collected.add(first);
                while (recoveryIterator.hasNext()) {
                    collected.add(recoveryIterator.next());
                }
                recovered = collected;
            }
        }
        // The command-line names apply only when the config file gave no usable names, so a
        // non-empty config always takes precedence.
        if (configured.isEmpty()) {
            configured = recovered;
        }
        Set configuredSet = ListSortKt.toSet(configured);
        Set runtimeSet = ListSortKt.toSet(runtimeBlocked);
        // Device-blocklist entries that modules.dep defines or /proc/modules shows loaded. These
        // join the report entries below.
        Iterable blocklistEntries = (Iterable) deviceBlocklist;
        ArrayList blocklistPresent = new ArrayList<>();
        for (Object entry : blocklistEntries) {
            String name = (String) entry;
            if (definitions.containsKey(name) || loadedModules.containsKey(name)) {
                blocklistPresent.add(entry);
            }
        }
        ArrayList blocklistMissing = new ArrayList<>();
        // Counts blocklist entries that are unknown to modules.dep, not loaded, and in neither the
        // runtime nor the configured list; only the count reaches the report.
        for (Object entry : blocklistEntries) {
            String name = (String) entry;
            if (!definitions.containsKey(name) && !loadedModules.containsKey(name) && !runtimeSet.contains(name) && !configuredSet.contains(name)) {
                blocklistMissing.add(entry);
            }
        }
        List suggested;
        // Suggestions are computed only when there is neither a configured nor a runtime list.
        // They start from loaded modules in /proc/modules order, filtered against the known set,
        // mapped to names, and filtered with the configured set, the device blocklist and the
        // dependents map.
        if (configured.isEmpty() && runtimeBlocked.isEmpty()) {
            Iterable modules = (Iterable) loadedModules.values();
            modules.getClass();
            FlowSource moduleSource = new FlowSource(modules, (byte) 0);
            SetCheck knownFilter = new SetCheck(knownModules, (byte) 20);
            FilterFlow moduleFiltered = new FilterFlow(moduleSource, true, knownFilter);
            Op moduleName = new Op((byte) 19);
            MapFlow moduleNamesFlow = new MapFlow(moduleFiltered, moduleName, (byte) 3);
            PairCheck configFilter = new PairCheck(configuredSet, deviceBlocklist, (byte) 8);
            FilterFlow candidates = new FilterFlow(moduleNamesFlow, true, configFilter);
            PairCheck dependentFilter = new PairCheck(dependentsOf, deviceBlocklist, (byte) 9);
            FilterFlow filtered = new FilterFlow(candidates, true, dependentFilter);
            suggested = Flows.toList(new FlowSource(filtered, (byte) 3));
        } else {
            suggested = listOrEmpty;
        }
        // The union keeps first-seen order: configured names first, then runtime, then present
        // blocklist entries, with duplicates dropped.
        LinkedHashSet allNames = new LinkedHashSet<>();
        allNames.addAll(configured);
        allNames.addAll(runtimeBlocked);
        allNames.addAll(blocklistPresent);
        AbstractCollection pendingLoads = new LinkedHashSet<>();
        ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allNames, 10));
        for (String name : (LinkedHashSet<String>) allNames) {
            boolean isBlocked = runtimeSet.contains(name);
            boolean isConfigured = configuredSet.contains(name);
            boolean isLoaded = loadedModules.containsKey(name);
            boolean isDeviceBlocked = deviceBlocklist.contains(name);
            // Status is chosen by priority: runtime-blocked and loaded, then runtime-blocked, then
            // configured, then device-blocklisted. For example, a configured and loaded module
            // that no runtime list blocks gets ConfigPending.
            ModuleStatus status = isBlocked && isLoaded ? ModuleStatus.BlockedLoaded
                    : isBlocked ? ModuleStatus.Blocked
                    : isConfigured ? ModuleStatus.ConfigPending : isDeviceBlocked ? ModuleStatus.DeviceBlocklist : ModuleStatus.NotFound;
            Iterable dependents = (List) dependentsOf.get(name);
            if (dependents == null) {
                dependents = listOrEmpty;
            }
            ArrayList otherDependents = new ArrayList<>();
            for (Object dependent : dependents) {
                if (!Equality.equals((String) dependent, name)) {
                    otherDependents.add(dependent);
                }
            }
            ArrayList dependencyFlags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(otherDependents, 10));
            int dependentCount = otherDependents.size();
            int dependentIndex = 0;
            while (dependentIndex < dependentCount) {
                Object dependent = otherDependents.get(dependentIndex);
                dependentIndex++;
                String dependentName = (String) dependent;
                boolean dependentLoaded = loadedModules.containsKey(dependentName);
                boolean dependentInLoadList = loadList.contains(dependentName);
                boolean dependentBlocked;
                // A dependent counts as blocked if any of the runtime list, the configured list or
                // the device blocklist names it.
                if (!runtimeSet.contains(dependentName) && !configuredSet.contains(dependentName) && !deviceBlocklist.contains(dependentName)) {
                    dependentBlocked = false;
                } else {
                    dependentBlocked = true;
                }
                dependencyFlags.add(new ModuleFlags(dependentName, dependentLoaded, dependentInLoadList, dependentBlocked));
            }
            // Dependents are ordered by three keys in turn, each taken from an Op selector.
            List sortedDependencies = ListSortKt.sortedWith(dependencyFlags, ComparatorUtil.of(new Op((byte) 20), new Op((byte) 21), new Op((byte) 22)));
            // Only for modules that are blocked or configured: their dependents that are in
            // modules.load but neither loaded nor blocked are added to a set shared across all
            // modules, so a dependent pending under two modules counts once.
            if (isBlocked || isConfigured) {
                // Dependents listed for load that are neither loaded nor blocked yet.
                ArrayList pending = new ArrayList<>();
                Iterator flagIterator = sortedDependencies.iterator();
                while (flagIterator.hasNext()) {
                    Object flagEntry = flagIterator.next();
                    ModuleFlags flags = (ModuleFlags) flagEntry;
                    if (flags.inLoadList && !flags.loaded && !flags.blocked) {
                        pending.add(flagEntry);
                    }
                }
                int pendingCount = pending.size();
                int pendingIndex = 0;
                while (pendingIndex < pendingCount) {
                    Object flagEntry = pending.get(pendingIndex);
                    pendingIndex++;
                    pendingLoads.add(((ModuleFlags) flagEntry).name);
                }
            }
            boolean isKnown = knownModules.contains(name);
            ModuleDef def = (ModuleDef) definitions.get(name);
            String path = def != null ? def.path : null;
            // The path comes from modules.dep and is null for modules it does not define.
            entries.add(new ModuleEntry(name, status, isConfigured, isBlocked, isLoaded, isKnown, isDeviceBlocked, path, sortedDependencies));
        }
        Op statusOrder = new Op((byte) 23);
        Op nameOrder = new Op((byte) 24);
        Selector[] selectors = new Selector[2];
        int blockedLoadedCount = 0;
        selectors[0] = statusOrder;
        selectors[1] = nameOrder;
        // Entries are sorted by a status key and then by a name key, so callers receive them
        // already grouped.
        List sortedEntries = ListSortKt.sortedWith(entries, ComparatorUtil.of(selectors));
        LoadPlan plan;
        // The plan follows a fixed precedence: Config, then Suggested, then Active, then None.
        // Suggestions exist only when configured and runtime are both empty, so Active is picked
        // only when runtime names exist and no config exists.
        if (!configured.isEmpty()) {
            plan = LoadPlan.Config;
        } else if (!suggested.isEmpty()) {
            plan = LoadPlan.Suggested;
        } else if (!runtimeBlocked.isEmpty()) {
            plan = LoadPlan.Active;
        } else {
            plan = LoadPlan.None;
        }
        List selection;
        // The case numbers are matched against the enum ordinal, so reordering the LoadPlan
        // constants changes which list is chosen.
        switch (plan.ordinal()) {
            case 0:
                selection = configured;
                break;
            case 1:
                selection = suggested;
                break;
            case 2:
                selection = runtimeBlocked;
                break;
            case 3:
                selection = listOrEmpty;
                break;
            default:
                Flags.noWhenBranchMatched();
                return null;
        }
        // Names from the selected list that fail isSafeConfigName are dropped, and distinct
        // removes repeats.
        ArrayList safeSelection = new ArrayList<>();
        Iterator selectionIterator = selection.iterator();
        while (selectionIterator.hasNext()) {
            Object selected = selectionIterator.next();
            if (ModuleNames.isSafeConfigName((String) selected)) {
                safeSelection.add(selected);
            }
        }
        List effective = ListSortKt.distinct(safeSelection);
        String joined = ListSortKt.joinToString(effective, ",", null, null, null, 62);
        int missingCount = blocklistMissing.size();
        // For effective [a, b] this gives configLine "block_modules=a,b" and cliArgs
        // "--block-module a,b"; with an empty selection both are empty strings.
        String configLine = effective.isEmpty() ? "" : "block_modules=".concat(joined);
        String cliArgs = effective.isEmpty() ? "" : "--block-module ".concat(joined);
        // Compares the comma-joined names without the prefix: 256 characters sets the flag, 255
        // does not.
        boolean tooLong = joined.length() > 255;
        // The runtime source counts as available when the sysfs file was read or the command line
        // named modules; the config source counts when the file was read or command-line recovery
        // found names.
        boolean runtimeSourceAvailable = activeAvailable || !cmdlineBlocked.isEmpty();
        boolean configSourceAvailable = configAvailable || !recovered.isEmpty();
        boolean definitionsLoaded = !definitions.isEmpty();
        if (!sortedEntries.isEmpty()) {
            for (ModuleEntry module : (List<ModuleEntry>) sortedEntries) {
                // Counts entries that are loaded while blocked, configured or device-blocklisted;
                // a count that wraps negative throws instead of reporting a wrong total.
                if (module.loaded && (module.blocked || module.configured || module.deviceBlocklisted) && ++blockedLoadedCount < 0) {
                    ModifierHelper.throwCountOverflow();
                    throw null;
                }
            }
        }
        // Only the size of the deduplicated pending set is reported, not the names.
        int pendingCount = pendingLoads.size();
        return new ModuleReport(sortedEntries, configured, runtimeBlocked, suggested, blocklistPresent, missingCount, effective, plan, configLine, cliArgs, tooLong, runtimeSourceAvailable, configSourceAvailable, definitionsLoaded, source, blockedLoadedCount, pendingCount);
    }

    /**
     * Returns a fresh instance with this caseIndex and arity 2, bound to continuationState; obj is
     * ignored. Any caseIndex outside 0 to 28, including negative bytes, becomes 29 and so runs the
     * default branch.
     */
    @Override
    public final Continuation create(Continuation continuationState, Object obj) {
        return switch (this.caseIndex) {
            case 0 -> new KsuCliCoroutine(2, continuationState, (byte) 0);
            case 1 -> new KsuCliCoroutine(2, continuationState, (byte) 1);
            case 2 -> new KsuCliCoroutine(2, continuationState, (byte) 2);
            case 3 -> new KsuCliCoroutine(2, continuationState, (byte) 3);
            case 4 -> new KsuCliCoroutine(2, continuationState, (byte) 4);
            case 5 -> new KsuCliCoroutine(2, continuationState, (byte) 5);
            case 6 -> new KsuCliCoroutine(2, continuationState, (byte) 6);
            case 7 -> new KsuCliCoroutine(2, continuationState, (byte) 7);
            case 8 -> new KsuCliCoroutine(2, continuationState, (byte) 8);
            case 9 -> new KsuCliCoroutine(2, continuationState, (byte) 9);
            case 10 -> new KsuCliCoroutine(2, continuationState, (byte) 10);
            case 11 -> new KsuCliCoroutine(2, continuationState, (byte) 11);
            case 12 -> new KsuCliCoroutine(2, continuationState, (byte) 12);
            case 13 -> new KsuCliCoroutine(2, continuationState, (byte) 13);
            case 14 -> new KsuCliCoroutine(2, continuationState, (byte) 14);
            case 15 -> new KsuCliCoroutine(2, continuationState, (byte) 15);
            case 16 -> new KsuCliCoroutine(2, continuationState, (byte) 16);
            case 17 -> new KsuCliCoroutine(2, continuationState, (byte) 17);
            case 18 -> new KsuCliCoroutine(2, continuationState, (byte) 18);
            case 19 -> new KsuCliCoroutine(2, continuationState, (byte) 19);
            case 20 -> new KsuCliCoroutine(2, continuationState, (byte) 20);
            case 21 -> new KsuCliCoroutine(2, continuationState, (byte) 21);
            case 22 -> new KsuCliCoroutine(2, continuationState, (byte) 22);
            case 23 -> new KsuCliCoroutine(2, continuationState, (byte) 23);
            case 24 -> new KsuCliCoroutine(2, continuationState, (byte) 24);
            case 25 -> new KsuCliCoroutine(2, continuationState, (byte) 25);
            case 26 -> new KsuCliCoroutine(2, continuationState, (byte) 26);
            case 27 -> new KsuCliCoroutine(2, continuationState, (byte) 27);
            case 28 -> new KsuCliCoroutine(2, continuationState, (byte) 28);
            default -> new KsuCliCoroutine(2, continuationState, (byte) 29);
        };
    }

    /**
     * Creates a fresh instance and runs its body at once with Unit, returning what invokeSuspend
     * returns. The receiver is cast to the type each case expects: JobHandle for case 6,
     * ChannelScope for cases 19 and 22 and CoroutineScope otherwise. A receiver of another type
     * throws ClassCastException before the body runs.
     */
    @Override
    public final Object invoke(Object receiver, Object completion) {
        return switch (this.caseIndex) {
            case 0 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 1 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 2 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 3 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 4 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 5 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 6 -> ((KsuCliCoroutine) create((Continuation) completion, (JobHandle) receiver)).invokeSuspend(Unit.INSTANCE);
            case 7 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 8 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 9 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 10 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 11 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 12 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 13 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 14 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 15 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 16 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 17 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 18 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 19 -> ((KsuCliCoroutine) create((Continuation) completion, (ChannelScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 20 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 21 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 22 -> ((KsuCliCoroutine) create((Continuation) completion, (ChannelScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 23 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 24 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 25 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 26 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 27 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 28 -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            default -> ((KsuCliCoroutine) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
        };
    }

    /**
     * Dispatches on caseIndex. Each branch begins with throwOnFailure, either here or in
     * readModuleState, and returns its value directly.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        switch (this.caseIndex) {
            case 0: {
                ResultChecker.throwOnFailure($result);
                // Choreographer.getInstance returns the instance for the calling thread and throws
                // if that thread has no Looper, so this task must run on a looper thread.
                Choreographer instance = Choreographer.getInstance();
                return instance;
            }
            case 1:
                ResultChecker.throwOnFailure($result);
                return KsuCommands.fetchStatus();
            case 2:
                ResultChecker.throwOnFailure($result);
                return KsuCommands.fetchVersion();
            // Parses the JSON from the zygisk modules command. A missing "modules" array returns
            // the empty list at once, and any exception while running or parsing also yields the
            // empty list.
            case 3: {
                ResultChecker.throwOnFailure($result);
                Object fallback = EmptyList.h;
                Object outcome;
                try {
                    String output = ResultChecker.exec(KsuCommands.shell(false), KsuCommands.ksuPath() + " zygisk modules");
                    output.getClass();
                    String json = StringSplitKt.trim(output).toString();
                    JSONArray array = new JSONObject(json).optJSONArray("modules");
                    if (array == null) {
                        return fallback;
                    }
                    // Walks indices 0 to length-1. optJSONObject gives null for non-object
                    // elements, and those are skipped along with any object that parseZygiskModule
                    // maps to null.
                    IndexProgression indices = Ranges.until(0, array.length());
                    ArrayList modules = new ArrayList<>();
                    outcome = modules;
                    Iterator iterator = indices.iterator();
                    while (((IndexIterator) iterator).hasNext) {
                        JSONObject object = array.optJSONObject(((IndexIterator) iterator).nextInt());
                        ZygiskModule module;
                        if (object != null) {
                            module = KsuCommands.parseZygiskModule(object);
                        } else {
                            module = null;
                        }
                        if (module != null) {
                            modules.add(module);
                        }
                    }
                } catch (Throwable e) {
                    // On error the Failure wrapper stays in outcome, so the check below keeps the
                    // empty fallback list.
                    outcome = new Failure(e);
                }
                if (!(outcome instanceof Failure)) {
                    fallback = outcome;
                }
                List list = (List) fallback;
                return list;
            }
            case 4:
                ResultChecker.throwOnFailure($result);
                return KsuCommands.fetchInfo();
            case 5:
                ResultChecker.throwOnFailure($result);
                return KsuCommands.fetchStatus();
            case 6:
                ResultChecker.throwOnFailure($result);
                // Does no work beyond the failure check.
                return Unit.INSTANCE;
            case 7:
                ResultChecker.throwOnFailure($result);
                return KsuCommands.fetchList();
            case 8: {
                ResultChecker.throwOnFailure($result);
                UpdateInfo updateInfo;
                // The network check runs only when AppChecks.isEmpty returns true for the app
                // context; otherwise an empty UpdateInfo is returned without a request.
                if (!AppChecks.isEmpty(App.getContext())) {
                    updateInfo = new UpdateInfo();
                } else {
                    // Points at the release-by-tag endpoint for the manager-ci tag.
                    String channel = "https://api.github.com/repos/example-org/example-manager/releases/" + "tags/manager-ci";
                    Throwable error;
                    attempt: {
                        HttpResponse response;
                        try {
                            HttpClient client = App.getContext().getHttpClient();
                            RequestBuilder builder = new RequestBuilder();
                            builder.url(channel);
                            HttpRequest request = new HttpRequest(builder);
                            // A failure while building or executing the request goes to the shared
                            // failure path through the labelled break, with no response to close.
                            response = new HttpCall(client, request).execute();
                        } catch (Throwable e) {
                            error = e;
                            break attempt;
                        }
                        try {
                            // A non-success status is logged with its code and gives an empty
                            // UpdateInfo; this is not treated as an error.
                            if (!response.successful) {
                                Log.w("UpdateCheck", "tags/manager-ci: HTTP " + response.code);
                                updateInfo = new UpdateInfo();
                            } else {
                                JSONObject release = new JSONObject(response.body.string());
                                JSONArray assets = release.getJSONArray("assets");
                                String body = release.optString("body");
                                // The version code is the first "(digits)" group in the release
                                // name; for example "Manager (12345)" gives 12345. No match, or
                                // digits too large for a long, gives an empty UpdateInfo.
                                Pattern versionPattern = Pattern.compile("\\((\\d+)\\)");
                                versionPattern.getClass();
                                String releaseName = release.optString("name");
                                releaseName.getClass();
                                Matcher matcher = versionPattern.matcher(releaseName);
                                matcher.getClass();
                                RegexMatch match = RegexHelpers.findNext(matcher, 0, releaseName);
                                String versionText;
                                Long version;
                                if (match != null && (versionText = (String) ((MatchGroups) match.groupValues()).get(1)) != null
                                        && (version = StringPrefixKt.toLongOrNull(versionText)) != null) {
                                    long versionCode = version;
                                    // Only the first supported ABI is tried; a device that reports
                                    // none gets an empty UpdateInfo.
                                    String[] abis = Build.SUPPORTED_ABIS;
                                    abis.getClass();
                                    String abi;
                                    if (abis.length == 0) {
                                        abi = null;
                                    } else {
                                        abi = abis[0];
                                    }
                                    if (abi == null) {
                                        updateInfo = new UpdateInfo();
                                    } else {
                                        // The ABI is quoted so its characters match literally. For
                                        // version 12345 and ABI arm64-v8a the asset name must be
                                        // the fixed prefix, any text, then
                                        // "_12345-arm64-v8a-release.apk" and nothing more.
                                        String quotedAbi = Pattern.quote(abi);
                                        quotedAbi.getClass();
                                        Pattern apkPattern = Pattern.compile("^Example_Manager_.+_" + versionCode + "-" + quotedAbi
                                                + "-release\\.apk$");
                                        apkPattern.getClass();
                                        IndexRange indices = Ranges.until(0, assets.length());
                                        indices.getClass();
                                        // Asset indices map to JSON objects with nulls dropped,
                                        // and the loop stops at the first asset whose name matches
                                        // the pattern; if none matches, candidate ends as null.
                                        FilterFlow assetObjects = Flows.mapNotNull(new FlowSource(indices, (byte) 0), new JsonArrayGetter(assets, (byte) 0));
                                        FlowIterator assetIterator = new FlowIterator(assetObjects);
                                        Object candidate;
                                        String assetName;
                                        do {
                                            if (!assetIterator.hasNext()) {
                                                candidate = null;
                                                break;
                                            }
                                            candidate = assetIterator.next();
                                            assetName = ((JSONObject) candidate).optString("name");
                                            assetName.getClass();
                                        } while (!apkPattern.matcher(assetName).matches());
                                        JSONObject asset = (JSONObject) candidate;
                                        if (asset == null) {
                                            Log.w("UpdateCheck",
                                                    "CI: no APK for version=" + versionCode + ", abi=" + abi);
                                            updateInfo = new UpdateInfo();
                                        } else {
                                            // A download URL outside the expected release-download
                                            // prefix is discarded, which gives an empty
                                            // UpdateInfo.
                                            String downloadUrl = asset.optString("browser_download_url");
                                            downloadUrl.getClass();
                                            // Only accept downloads from the expected release location.
                                            if (!StringPrefixKt.startsWith(downloadUrl,
                                                    "https://github.com/example-org/example-manager/releases/download/manager-ci/",
                                                    false)) {
                                                downloadUrl = null;
                                            }
                                            // optString returns an empty string for a missing
                                            // body, so release notes are empty rather than null.
                                            updateInfo = downloadUrl == null ? new UpdateInfo()
                                                    : new UpdateInfo(versionCode, downloadUrl, Objects.requireNonNull(body));
                                        }
                                    }
                                } else {
                                    updateInfo = new UpdateInfo();
                                }
                            }
                        } catch (Throwable e) {
                            // On a parse error the response is closed through closeFinally with
                            // that error attached, and the error then goes to the shared failure
                            // path.
                            try {
                                throw e;
                            } catch (Throwable rethrown) {
                                try {
                                    Coroutines.closeFinally(response, e);
                                    throw rethrown;
                                } catch (Throwable closed) {
                                    error = closed;
                                    break attempt;
                                }
                            }
                        }
                        // On the normal path the response is closed before the result is returned;
                        // an exception from close goes to the failure path instead.
                        try {
                            response.close();
                            return updateInfo;
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                    // Any error reaching here is logged under the update-check tag, and the task
                    // returns an empty UpdateInfo.
                    Object runCatching = new Failure(error);
                    Throwable exceptionOrNull = ResultUtils.exceptionOrNull(runCatching);
                    if (exceptionOrNull != null) {
                        Log.w("UpdateCheck", "tags/manager-ci".concat(": update check failed"), exceptionOrNull);
                    }
                    UpdateInfo emptyInfo = new UpdateInfo();
                    updateInfo = (UpdateInfo) (runCatching instanceof Failure ? emptyInfo : runCatching);
                }
                return updateInfo;
            }
            case 9:
                ResultChecker.throwOnFailure($result);
                // Calls setValue with an empty string and returns Unit.
                KsuCommands.setValue("");
                return Unit.INSTANCE;
            case 10:
                // Delegates to the module report builder, which does its own failure check.
                return readModuleState($result);
            case 11: {
                ResultChecker.throwOnFailure($result);
                RootShell shell = KsuCommands.shell(false);
                shell.getClass();
                ShellCommand command = new ShellCommand(shell);
                // Each non-blank output line is trimmed into a partition name; for example lines
                // "boot", "" and " init_boot " give ["boot", "init_boot"].
                command.add(KsuCommands.ksuPath() + " boot-info available-partitions");
                command.sections = new ArrayList<>();
                command.input = null;
                Iterable lines = command.exec().out();
                lines.getClass();
                ArrayList nonBlank = new ArrayList<>();
                for (Object line : lines) {
                    String text = (String) line;
                    text.getClass();
                    if (!StringSplitKt.isBlank(text)) {
                        nonBlank.add(line);
                    }
                }
                ArrayList partitions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonBlank, 10));
                int size = nonBlank.size();
                int index = 0;
                while (index < size) {
                    Object line = nonBlank.get(index);
                    index++;
                    String text = (String) line;
                    text.getClass();
                    partitions.add(StringSplitKt.trim(text).toString());
                }
                return partitions;
            }
            case 12: {
                ResultChecker.throwOnFailure($result);
                RootShell shell = KsuCommands.shell(false);
                String[] commands = {KsuCommands.ksuPath() + " boot-info read-config"};
                shell.getClass();
                ShellCommand command = new ShellCommand(shell);
                command.add(commands);
                command.sections = new ArrayList<>();
                command.input = null;
                List lines = command.exec().out();
                lines.getClass();
                // Defaults apply when a key is absent; a key that appears more than once keeps its
                // last value.
                String spoofRelease = "";
                String spoofVersion = "";
                boolean allowShell = false;
                for (String line : (List<String>) lines) {
                    line.getClass();
                    if (StringPrefixKt.startsWith(line, "allow_shell=", false)) {
                        // Takes the text after the first '=' and trims it; only "1" enables, so
                        // "allow_shell= 1" is true and "allow_shell=true" is false.
                        allowShell = Equality.equals(StringSplitKt.trim(StringSplitKt.substringAfterDelimiter(line, "=")).toString(), "1");
                    } else if (StringPrefixKt.startsWith(line, "spoof_release=", false)) {
                        spoofRelease = KsuCommands.parseConfigValue(StringSplitKt.substringAfterDelimiter(line, "spoof_release="));
                    } else if (StringPrefixKt.startsWith(line, "spoof_version=", false)) {
                        spoofVersion = KsuCommands.parseConfigValue(StringSplitKt.substringAfterDelimiter(line, "spoof_version="));
                    }
                }
                BootConfig bootConfig = new BootConfig(spoofRelease, spoofVersion, allowShell);
                return bootConfig;
            }
            case 13:
                ResultChecker.throwOnFailure($result);
                // Returns the command output as given, without trimming.
                return ResultChecker.exec(KsuCommands.shell(false), KsuCommands.ksuPath() + " boot-info current-kmi");
            case 14: {
                ResultChecker.throwOnFailure($result);
                RootShell shell = KsuCommands.shell(false);
                String partition;
                // With a root shell the tool reports the default partition. Without root, the
                // kernel release decides: one containing "android12-", such as
                // "5.10.x-android12-9", gives "boot", and any other gives "init_boot".
                if (shell.isRoot()) {
                    String output = ResultChecker.exec(shell, KsuCommands.ksuPath() + " boot-info default-partition");
                    partition = TextUtil.orElse(output, output);
                } else {
                    String release = Os.uname().release;
                    release.getClass();
                    partition = !StringSplitKt.contains(release, "android12-", false) ? "init_boot" : "boot";
                }
                return partition;
            }
            case 15: {
                ResultChecker.throwOnFailure($result);
                // Uses a separately created shell, which is closed after the command: through
                // closeFinally with the error when exec throws, and through close on success.
                RootShell shell = KsuCommands.createShell(false);
                List lines;
                try {
                    ShellCommand command = new ShellCommand(shell);
                    command.add(KsuCommands.ksuPath() + " extension list");
                    command.sections = new ArrayList<>();
                    command.input = null;
                    lines = command.exec().out();
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        Coroutines.closeFinally(shell, e);
                    }
                }
                shell.close();
                lines.getClass();
                LinkedHashMap extensions = new LinkedHashMap<>();
                HashMap extensionsV2 = new HashMap<>();
                LinkedHashMap extensionsV3 = new LinkedHashMap<>();
                for (String line : (List<String>) lines) {
                    // Parsing stops at the end marker, so any lines after it are ignored.
                    if (StringPrefixKt.startsWith(line, "EXTENSION_LIST_END", false)) {
                        break;
                    }
                    if (StringPrefixKt.startsWith(line, "EXTENSION_LIST_V1", false)) {
                        // Lines whose regex fails to match, or whose version group is not an int,
                        // are skipped; a missing timestamp becomes 0. V1 lines fill the state
                        // fields and leave priority and the V2 flags at their defaults.
                        RegexMatch match = KsuCommands.extensionListV1.find(line);
                        if (match == null) {
                            continue;
                        }
                        String name = (String) ((MatchGroups) match.groupValues()).get(1);
                        Integer version = StringPrefixKt.toIntOrNull((String) ((MatchGroups) match.groupValues()).get(2));
                        if (version != null) {
                            int versionVal = version;
                            boolean enabled = Equality.equals(((MatchGroups) match.groupValues()).get(3), "1");
                            boolean running = Equality.equals(((MatchGroups) match.groupValues()).get(4), "1");
                            Long timestampValue = StringPrefixKt.toLongOrNull((String) ((MatchGroups) match.groupValues()).get(5));
                            long timestamp = timestampValue != null ? timestampValue.longValue() : 0L;
                            boolean isInstalling = Equality.equals(((MatchGroups) match.groupValues()).get(6), "1");
                            boolean isBuiltin = Equality.equals(((MatchGroups) match.groupValues()).get(7), "1");
                            extensions.put(name, new ExtensionInfo(name, versionVal, enabled, running, timestamp, isInstalling, isBuiltin, 0, false, false, false));
                        }
                        continue;
                    }
                    if (StringPrefixKt.startsWith(line, "EXTENSION_LIST_V2", false)) {
                        // V2 lines carry priority and the autostart, visible and removable flags,
                        // with running state left false and timestamp 0; they are stored apart for
                        // the merge below.
                        RegexMatch match = KsuCommands.extensionListV2.find(line);
                        if (match == null) {
                            continue;
                        }
                        String name = (String) ((MatchGroups) match.groupValues()).get(1);
                        Integer version = StringPrefixKt.toIntOrNull((String) ((MatchGroups) match.groupValues()).get(2));
                        if (version != null) {
                            int versionVal = version;
                            boolean isBuiltin = Equality.equals(((MatchGroups) match.groupValues()).get(5), "1");
                            Integer priorityValue = StringPrefixKt.toIntOrNull((String) ((MatchGroups) match.groupValues()).get(4));
                            int priority = priorityValue != null ? priorityValue.intValue() : 0;
                            boolean autoStart = Equality.equals(((MatchGroups) match.groupValues()).get(6), "1");
                            boolean visible = Equality.equals(((MatchGroups) match.groupValues()).get(7), "1");
                            boolean removable = Equality.equals(((MatchGroups) match.groupValues()).get(8), "1");
                            extensionsV2.put(name, new ExtensionInfo(name, versionVal, false, false, 0L, false, isBuiltin, priority, autoStart, visible, removable));
                        }
                        continue;
                    }
                    if (StringPrefixKt.startsWith(line, "EXTENSION_LIST_V3", false)) {
                        // V3 lines carry both the state and the V2 fields in one record.
                        RegexMatch match = KsuCommands.extensionListV3.find(line);
                        if (match == null) {
                            continue;
                        }
                        String name = (String) ((MatchGroups) match.groupValues()).get(1);
                        Integer version = StringPrefixKt.toIntOrNull((String) ((MatchGroups) match.groupValues()).get(2));
                        if (version != null) {
                            int versionVal = version;
                            boolean enabled = Equality.equals(((MatchGroups) match.groupValues()).get(5), "1");
                            boolean running = Equality.equals(((MatchGroups) match.groupValues()).get(6), "1");
                            Long timestampValue = StringPrefixKt.toLongOrNull((String) ((MatchGroups) match.groupValues()).get(7));
                            long timestamp = timestampValue != null ? timestampValue.longValue() : 0L;
                            boolean isInstalling = Equality.equals(((MatchGroups) match.groupValues()).get(8), "1");
                            boolean isBuiltin = Equality.equals(((MatchGroups) match.groupValues()).get(9), "1");
                            Integer priorityValue = StringPrefixKt.toIntOrNull((String) ((MatchGroups) match.groupValues()).get(4));
                            int priority = priorityValue != null ? priorityValue.intValue() : 0;
                            boolean autoStart = Equality.equals(((MatchGroups) match.groupValues()).get(10), "1");
                            boolean visible = Equality.equals(((MatchGroups) match.groupValues()).get(11), "1");
                            boolean removable = Equality.equals(((MatchGroups) match.groupValues()).get(12), "1");
                            extensionsV3.put(name, new ExtensionInfo(name, versionVal, enabled, running, timestamp, isInstalling, isBuiltin, priority, autoStart, visible, removable));
                        }
                    }
                }
                // Any V3 line makes the V3 map the whole result. Otherwise, if V2 lines exist,
                // each V1 entry takes the V2 fields of the same name. V2 names without a V1 entry
                // are dropped, and V1 entries without V2 data keep their defaults.
                if (!extensionsV3.isEmpty()) {
                    extensions = extensionsV3;
                } else if (!extensionsV2.isEmpty()) {
                    // Combine V1 base data with the V2 extra fields.
                    LinkedHashMap merged = new LinkedHashMap<>(MapsKt.mapCapacity(extensions.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) extensions.entrySet()) {
                        Object key = entry.getKey();
                        String name = (String) entry.getKey();
                        ExtensionInfo value = (ExtensionInfo) entry.getValue();
                        ExtensionInfo details = (ExtensionInfo) extensionsV2.get(name);
                        if (details != null) {
                            boolean isBuiltin = details.builtin;
                            int priority = details.priority;
                            boolean autoStart = details.autoStart;
                            boolean visible = details.visible;
                            boolean removable = details.removable;
                            String baseName = value.name;
                            int version = value.version;
                            boolean enabled = value.enabled;
                            boolean running = value.running;
                            long timestamp = value.timestamp;
                            boolean isInstalling = value.installing;
                            baseName.getClass();
                            value = new ExtensionInfo(baseName, version, enabled, running, timestamp, isInstalling, isBuiltin, priority, autoStart, visible, removable);
                        }
                        // The merged map keeps V1 order and V1 keys.
                        merged.put(key, value);
                    }
                    extensions = merged;
                }
                return extensions;
            }
            case 16: {
                ResultChecker.throwOnFailure($result);
                RootShell shell = KsuCommands.shell(false);
                shell.getClass();
                ShellCommand command = new ShellCommand(shell);
                command.add("cat /proc/modules");
                command.sections = new ArrayList<>();
                command.input = null;
                Iterable lines = command.exec().out();
                lines.getClass();
                ArrayList names = new ArrayList<>();
                for (String line : (Iterable<String>) lines) {
                    CharSequence before = TextUtil.orElse(line, line);
                    Pattern pattern = Pattern.compile("\\s+");
                    pattern.getClass();
                    before.getClass();
                    StringSplitKt.requireLimit(0);
                    Matcher matcher = pattern.matcher(before);
                    List cols;
                    if (!matcher.find()) {
                        cols = ModifierHelper.listOf(before.toString());
                    } else {
                        ArrayList parts = new ArrayList<>(10);
                        int start = 0;
                        do {
                            parts.add(before.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        parts.add(before.subSequence(start, before.length()).toString());
                        cols = parts;
                    }
                    // Keeps only modules whose dependency column is "-"; for example "foo 123 0 -
                    // Live" keeps foo and "bar 1 1 foo, Live" is dropped. Lines with fewer than
                    // four columns are dropped too.
                    String name = (String) ListSortKt.getOrNull(0, cols);
                    // Keep only modules without dependents.
                    if (name == null || !Equality.equals(ListSortKt.getOrNull(3, cols), "-")) {
                        name = null;
                    }
                    if (name != null) {
                        names.add(name);
                    }
                }
                HashSet loaded = new HashSet<>(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(names, 12)));
                ListSortKt.toCollection(names, loaded);
                Iterable tracked = KsuCommands.trackedModules;
                ArrayList matching = new ArrayList<>();
                // The result follows the order of trackedModules, not /proc/modules, and holds
                // only tracked names found loaded.
                for (Object module : tracked) {
                    if (loaded.contains((String) module)) {
                        matching.add(module);
                    }
                }
                return matching;
            }
            case 17: {
                ResultChecker.throwOnFailure($result);
                RootShell shell = KsuCommands.shell(false);
                shell.getClass();
                ShellCommand command = new ShellCommand(shell);
                // Output is cleaned the same way as the partition list: blank lines dropped, the
                // rest trimmed.
                command.add(KsuCommands.ksuPath() + " boot-info supported-kmis");
                command.sections = new ArrayList<>();
                command.input = null;
                Iterable lines = command.exec().out();
                lines.getClass();
                ArrayList nonBlank = new ArrayList<>();
                for (Object line : lines) {
                    String text = (String) line;
                    text.getClass();
                    if (!StringSplitKt.isBlank(text)) {
                        nonBlank.add(line);
                    }
                }
                ArrayList kmis = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonBlank, 10));
                int size = nonBlank.size();
                int index = 0;
                while (index < size) {
                    Object line = nonBlank.get(index);
                    index++;
                    String text = (String) line;
                    text.getClass();
                    kmis.add(StringSplitKt.trim(text).toString());
                }
                return kmis;
            }
            case 18: {
                ResultChecker.throwOnFailure($result);
                String output = ResultChecker.exec(KsuCommands.shell(false), KsuCommands.ksuPath() + " boot-info is-ab-device");
                output.getClass();
                // parseBoolean is true only for "true" in any case, so empty output or an error
                // message gives false.
                return Boolean.parseBoolean(StringSplitKt.trim(output).toString());
            }
            case 19:
                ResultChecker.throwOnFailure($result);
                // Does no work beyond the failure check.
                return Unit.INSTANCE;
            case 20: {
                ResultChecker.throwOnFailure($result);
                // The count comes from a native call and is returned boxed.
                int superuserCount = Natives.INSTANCE.getSuperuserCount();
                return new Integer(superuserCount);
            }
            case 21: {
                ResultChecker.throwOnFailure($result);
                RootShell magiskShell = MagiskCommands.shell;
                magiskShell.getClass();
                ShellCommand command = new ShellCommand(magiskShell);
                // Runs a PATH lookup through a separate shell; whether it succeeded is both logged
                // and returned.
                command.add("which magisk");
                ShellResult result = command.exec();
                Log.i("KsuCli", "has magisk: " + result.isSuccess());
                return result.isSuccess();
            }
            case 22:
                ResultChecker.throwOnFailure($result);
                return Unit.INSTANCE;
            case 23:
                ResultChecker.throwOnFailure($result);
                // Duration 0 is Toast.LENGTH_SHORT and 1 is LENGTH_LONG; makeText needs a Looper
                // thread, so these cases must be resumed on one.
                Toast.makeText(App.getContext(), R.string.theme_export_failed, 0).show();
                return Unit.INSTANCE;
            case 24:
                ResultChecker.throwOnFailure($result);
                Toast.makeText(App.getContext(), R.string.theme_export_success, 0).show();
                return Unit.INSTANCE;
            case 25:
                ResultChecker.throwOnFailure($result);
                // Shows the same message as case 23.
                Toast.makeText(App.getContext(), R.string.theme_export_failed, 0).show();
                return Unit.INSTANCE;
            case 26:
                ResultChecker.throwOnFailure($result);
                Toast.makeText(App.getContext(), R.string.settings_avc_spoof_failed, 1).show();
                return Unit.INSTANCE;
            case 27:
                ResultChecker.throwOnFailure($result);
                Toast.makeText(App.getContext(), R.string.settings_mount_hide_reboot_required, 1).show();
                return Unit.INSTANCE;
            case 28:
                ResultChecker.throwOnFailure($result);
                Toast.makeText(App.getContext(), R.string.settings_selinux_hide_reboot_required, 1).show();
                return Unit.INSTANCE;
            default:
                ResultChecker.throwOnFailure($result);
                // Every caseIndex from 29 up, and any value that create mapped to 29, loads the
                // stored settings.
                return SettingsStore.load();
        }
    }
}
