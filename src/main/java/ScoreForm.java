/*
 * Builds a form that shows the player's rank and score above an editable name field. showResult
 * stores the result, appends both items and adds the OK command. When OK is pressed, commandAction
 * reads the name, removes both items, records the score through GameCanvas.addHighScore and calls
 * the owner's returnToMenu. All state is static, so getPlayerName returns the last name entered on
 * any instance. showResult must run before OK, because commandAction needs nameField and the
 * stored indices.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//this is the form that lets the user enter a name for the score.
public final class ScoreForm extends Form implements CommandListener {

    private static final Command okCommand = new Command("OK", Command.OK, 1);

    //language dependent components (declare here)
    private static final String[] str = {
        "WELL DONE!",//0
        "Name",
        "Mobile",
        "Your score: ",
        "Upload successfully",
        "Unable to upload score.\nPlease make sure your JAVA setting is correct before you upload score or get top ten ranking. Please browse java.demo-games.example or call Examplecorp hotline 55501000 if you need any help.",
        "Your rank: ",//6
    };

    private static TextField nameField;
    private static int nameIndex;
    private static int scoreIndex;
    private static int rank;
    private static int finalScore;
    private static byte difficulty;
    private static String playerName;
    private static GameCanvas owner;

    ScoreForm(GameCanvas owner) {
        super(str[0]);
        setCommandListener(this);
        ScoreForm.owner = owner;
    }

    public final void showResult(String playerName, byte difficulty, int finalScore, int rank) {
        removeCommand(okCommand);
        System.gc();

        this.playerName = playerName;
        this.difficulty = difficulty;
        this.finalScore = finalScore;
        this.rank = rank;

        nameField = new TextField(str[1], playerName, 20, TextField.ANY);
        scoreIndex = append(str[6]+rank+"\n"+str[3]+finalScore);
        nameIndex = append(nameField);
        addCommand(okCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            playerName = nameField.getString();
            // The name item is deleted before the score item because it has the higher index;
            // deleting the score item first would shift the name item's index down by one.
            delete(nameIndex);
            delete(scoreIndex);
            GameCanvas.addHighScore(playerName, difficulty, finalScore);

            owner.returnToMenu(true);
            return;
        }
    }

    public static final String getPlayerName() {
        return playerName;
    }
}
