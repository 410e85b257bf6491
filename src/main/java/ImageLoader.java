import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

final class ImageLoader {
    //описываем переменные и функции
    private static Image   instance;

    public ImageLoader() {
    }

    /**
    * загрузка изображения из файла
    */
    public static Image loadImage(String path) throws IOException {
        try {
            FileConnection fc = (FileConnection) Connector.open(path, Connector.READ); //подключение к файлу, для чтения
            InputStream inputStream = fc.openInputStream(); //открываем инпукстрим
            instance = Image.createImage(inputStream);
            inputStream.close();//закрываем стрим
            fc.close(); //закрываем файл
        } catch (Exception e) {
            // Any failure reaches the caller as an IOException, so no earlier image is returned.
            throw new IOException(e.toString());
        }
        //возврящаем изображение
        return instance;
    }
}
