// Stand-in for Minecraft's Scoreboard: objectives, display slots and per-holder scores.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();

    public synchronized Objective addObjective(String name, Component displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    public synchronized void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
        displayObjectives.values().removeIf(shown -> shown == objective);
    }

    public synchronized void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) {
            displayObjectives.remove(slot);
        } else {
            displayObjectives.put(slot, objective);
        }
    }

    public synchronized Objective getDisplayObjective(DisplaySlot slot) {
        return displayObjectives.get(slot);
    }

    /** Sets a holder's score; display is the text shown instead of the holder name (may be null). */
    public synchronized void setScore(String owner, Objective objective, int value, Component display) {
        scores.computeIfAbsent(objective, ignored -> new LinkedHashMap<>())
                .put(owner, new PlayerScoreEntry(owner, value, display));
    }

    /** Highest score first, as a sidebar lists them. */
    public synchronized Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> entries = new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
        entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());
        return entries;
    }

    /**
     * Host helper: replaces the sidebar with an objective titled {@code title} whose lines are
     * shown top to bottom, as a server draws them (each line a hidden-number holder with display
     * text). A null title clears the sidebar.
     */
    public synchronized Objective setSidebar(Component title, List<? extends Component> lines) {
        Objective previous = objectives.get("sidebar");
        if (previous != null) {
            removeObjective(previous);
        }
        if (title == null) {
            return null;
        }
        Objective objective = addObjective("sidebar", title);
        for (int index = 0; index < lines.size(); index++) {
            setScore("line" + index, objective, lines.size() - index, lines.get(index));
        }
        setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        return objective;
    }
}
