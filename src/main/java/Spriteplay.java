import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Приложение для просмотра анимации спрайтов
 * SpritePlayer
 */
public class Spriteplay extends MIDlet implements CommandListener {
    private Display display; //дисплей телефона
    private Form form; //экран пользователя
    private SpriteCanvas canvas; //канвас для отображения
    private String path; //путь для спрайта
    private int frameWidth; //ширина фрейма
    private int frameHeight; //высота фрейма
    private String savedPath; //сохранённый путь для спрайта
    private Command exitCommand = new Command("Выход", Command.EXIT, 0); //комманда выход 
    private Command okCommand = new Command("Да", Command.OK, 1); //комманда ОК
    private TextField pathField; //поле путь для спрайта на форме
    private TextField frameWidthField; //поле ширина фрейма на форме
    private TextField frameHeightField; //поле высота фрейма на форме
    private int defaultWidth; //ширина фрейма по умолчанию
    private int defaultHeight; //высота фрерйма по умолчанию
    private String title; //заголовок к приложению
    private String controlsHelp; //краткий справочник по управлению
    private String keysHelp; //подробное описание действий клавиш
    public static Spriteplay instance; //статическая переменная ссылающаяся на экземпляр мидлета
   
    /**
    * начало работы приложения
    */
    public void startApp() {
        display.setCurrent(form);
    }

    /**
    * заглушка для pauseApp
    */
    public void pauseApp() {
    }

    /**
    * Метод завершения работы приложения
    */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Загружает сохранённые параметры приложения из файла
     */
    private static void setDataFromFile(Spriteplay midlet) {
        // The resource "/save" holds, in order, a UTF path, then an int width, then an int height;
        // reading them in another order yields wrong values. Any failure, including a missing
        // resource, falls through to the defaults below.
        DataInputStream istream = new DataInputStream(midlet.getClass().getResourceAsStream("/save"));
        try {
            midlet.savedPath = istream.readUTF(); //путь
            midlet.defaultWidth = istream.readInt(); //ширина фрейма
            midlet.defaultHeight = istream.readInt(); //высота фрейма
        } catch (Exception e) {
            //если не удалось загрузить файл сохранения
            midlet.savedPath = "file:///others/images/*.png";
            // The defaults give a 10x10 frame, which fits the three-digit limit of the numeric
            // fields.
            midlet.defaultWidth = 10;
            midlet.defaultHeight = 10;

        } finally {
            try {
                istream.close(); //закрываем стрим
            } catch (Exception e) {
                // With no resource there is no stream to close.
            }
        }
    }

    /**
     * Обработчик нажатий комманд
     */
    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            destroyApp(false); //завершаем работу
        }
        if (c == okCommand) {
            path = pathField.getString(); //берём путь для спрайта...
            try {
                frameWidth = Integer.parseInt(frameWidthField.getString()); //ширину...
                frameHeight = Integer.parseInt(frameHeightField.getString()); //и высоту фрейма
                // Each OK builds a fresh canvas, so angle and frame restart from zero.
                canvas = new SpriteCanvas(path, frameWidth, frameHeight); //создаём холст
                display.setCurrent(canvas); //и выставляем его как текущий
            } catch (IllegalArgumentException e) {
                // An empty field, a lone minus sign or a size below 1 gives no frame, so the form
                // stays for the user to mend it.
            }
        }

    }

    /**
    * конструктор
    */
    public Spriteplay() {

        //загружаем данные из файла в переменные
        setDataFromFile(this);
        //задаём сотсавные части заголовка главного меню
        title = "Программка для просмотра аннимации спрайта";
        controlsHelp = "Управление:\nвверх: угол поворота фрейма +5°\nвниз: угол -5°\nвлево: предидущий фрейм\nвправо: следующий фрейм";
        keysHelp = "удержание кнопки:\n1: уменьшение угла поворота\n3: увеличение угла\n4: пред. фрейм\n6: след. фрейм";
        // The canvas reaches the midlet only through this static reference, so it must be set
        // before any canvas exists.
        instance = this; //статическая ссылка на мидлет
        display = Display.getDisplay(this); //ссылка на дисплей
        //пользовательский интерфейс приложения
        form = new Form("SpritePlayer v 1.0");
        // The path field allows up to 500 characters and starts from the saved or default path.
        pathField = new TextField("Введите путь к спрайту:", savedPath, 500, TextField.ANY);
        // The width and height fields take three numeric digits, so the largest frame is 999x999.
        frameWidthField = new TextField("Введите ширину фрейма:", "" + defaultWidth, 3, TextField.NUMERIC);
        frameHeightField = new TextField("Введите высоту фрейма:", "" + defaultHeight, 3, TextField.NUMERIC);
        form.append(title);
        form.append(pathField);
        form.append(frameWidthField);
        form.append(frameHeightField);
        form.append(controlsHelp);
        form.append(keysHelp);
        //добавляем комманды
        form.addCommand(exitCommand);
        form.addCommand(okCommand);
        //подключаем листенер
        form.setCommandListener(this);

    }
}
